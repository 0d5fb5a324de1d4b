package de.jallavex.suite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import de.jallavex.suite.client.Client;
import de.jallavex.suite.project.BaseProject;
import de.jallavex.suite.project.Project;
import de.jallavex.suite.service.SuiteService;
import de.jallavex.suite.time.BaseTime;
import de.jallavex.suite.time.Time;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the app as a user does: screens are started from the intents the app itself sends, and
 * results go back the way Android hands them on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	private static final List<Activity> started = new ArrayList<Activity>();

	/**
	 * Stops the main screens' tickers, which run on timer threads of their own.
	 */
	@After
	public void resetStatics() {
		for (Activity a : started)
			if (a instanceof MainActivity)
				((MainActivity) a).stopTimer();
		started.clear();
		MainActivity.mThis = null;
		SuiteApplication.mainAcMode = MainActivity.TIMER_MODE;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Runs the main looper until the condition holds, for work that comes back from other threads.
	 */
	protected interface Condition {
		boolean holds() throws Exception;
	}

	protected static void waitFor(Condition condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			idle();
			try {
				if (condition.holds())
					return;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("condition not reached");
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		started.add(activity);
		return activity;
	}

	/**
	 * Opens the screen the activity started last, checking that it is of the given type.
	 */
	protected static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return start(type, next);
	}

	/**
	 * Hands a finished screen's result back to the screen that started it for a result.
	 */
	protected static void returnResult(Activity parent, Activity child) {
		assertEquals(true, child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		idle();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
		idle();
	}

	protected static void menu(Activity activity, int id) {
		shadowOf(activity).clickMenuItem(id);
		idle();
	}

	/**
	 * The message of the dialog shown last, which the app uses for its errors and notes.
	 */
	protected static String dialogMessage() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull("no dialog shown", dialog);
		return shadowOf(dialog).getMessage().toString();
	}

	protected static void waitForMessage(String message) {
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && message.equals(
				String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
	}

	/**
	 * The row of a list showing the project of this name, once the list holds it and takes taps.
	 */
	protected static int rowOf(Activity activity, String name) {
		ListView list = (ListView) activity.findViewById(R.id.content_list);
		waitFor(() -> list.getAdapter() != null && list.getOnItemClickListener() != null && position(list, name) >= 0);
		return position(list, name);
	}

	private static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i).toString().equals(name))
				return i;
		return -1;
	}

	protected static void setTime(Activity dialog, int pickerId, int hour, int minute) {
		((TimePicker) dialog.findViewById(pickerId)).setHour(hour);
		((TimePicker) dialog.findViewById(pickerId)).setMinute(minute);
	}

	/**
	 * Sets the date picker shown last and confirms it; month is zero-based.
	 */
	protected static void pickDate(int year, int month, int day) {
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(year, month, day);
		pressDialogButton(DatePickerDialog.BUTTON_POSITIVE);
	}

	/**
	 * Taps the view that opens the project picker and picks the project of this name.
	 */
	protected static void pickProject(Activity activity, int viewId, String name) {
		click(activity, viewId);
		ProjectListActivity list = follow(activity, ProjectListActivity.class);
		clickRow(list, R.id.content_list, rowOf(list, name));
		returnResult(activity, list);
	}

	/**
	 * Writes a comment in the EditComment dialog and confirms it.
	 */
	protected static void editComment(Activity activity, String comment) {
		click(activity, R.id.task_comment);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText(comment);
		pressDialogButton(AlertDialog.BUTTON_POSITIVE);
	}

	protected static void pressDialogButton(int which) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(which).performClick();
		idle();
	}

	protected static void clickRow(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		idle();
	}

	protected static void longClickRow(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		idle();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The text of view id in the row at position of the activity's list, as the list draws it.
	 */
	protected static String rowText(Activity activity, int position, int id) {
		ListView list = (ListView) activity.findViewById(R.id.content_list);
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static SuiteService suite() {
		return SuiteApplication.getSuiteApplication().suite;
	}

	/**
	 * A firm and an open project of it, stored as the create screens store them.
	 */
	protected static Project project(String name, double rate) throws Exception {
		Client client = new Client(suite().user, "Firma " + name, "", "", "Mr.");
		client.save();
		suite().clients.add(client);
		Project project = new Project(suite().user, "", name, "", "", client.getId(), BaseProject.OPENED, rate);
		project.save();
		suite().projects.add(project);
		return project;
	}

	/**
	 * A stopped entry as the manual entry stores it.
	 */
	protected static Time entry(Project project, long start, long minutes, String comment) throws Exception {
		Time time = new Time(suite().user, "", comment, "", start, start + minutes * 60, BaseTime.NO_TASK,
				BaseTime.STOPPED, project.getId(), 0);
		time.save();
		suite().times.add(time);
		return time;
	}

	/**
	 * A call to the API server as another client would make it, for setting up and checking what
	 * the server holds. params are name, value pairs.
	 */
	protected static JSONObject server(String action, Object... params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < params.length; i += 2)
			body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
		HttpURLConnection con = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication().getString(R.string.api_url) + action).openConnection();
		con.setDoOutput(true);
		con.getOutputStream().write(body.toString().getBytes("UTF-8"));
		try (Scanner in = new Scanner(con.getInputStream(), "UTF-8")) {
			return new JSONObject(in.useDelimiter("\\A").next());
		}
	}

	protected static String session(String login, String password) throws Exception {
		return server("login", "login", login, "password", password).getJSONObject("data").getJSONObject("result").getString("session_id");
	}

	protected static Object result(String session, String action, Object... params) throws Exception {
		Object[] all = new Object[params.length + 2];
		all[0] = "session_id";
		all[1] = session;
		System.arraycopy(params, 0, all, 2, params.length);
		return server(action, all).getJSONObject("data").get("result");
	}

	/**
	 * A firm and a project of it on the server, under a name no other test uses; returns the
	 * project's id.
	 */
	protected static long serverProject(String session, String name, double rate) throws Exception {
		long client = ((JSONObject) result(session, "client_create", "firm", "Firma " + name)).getLong("id");
		return ((JSONObject) result(session, "project_create", "client_id", client, "name", name, "status", 0, "rate", rate)).getLong("id");
	}

	protected static String unique(String name) {
		return name + " " + System.nanoTime();
	}

	/**
	 * LoginActivity.Login with these credentials, up to the main screen.
	 */
	protected static MainActivity online(String login, String password) {
		LoginActivity screen = start(LoginActivity.class, new Intent());
		type(screen, R.id.loginText, login);
		type(screen, R.id.passwordText, password);
		click(screen, R.id.login);
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return follow(screen, MainActivity.class);
	}

	/**
	 * Launch, then LoginActivity.Offline: the main screen on the local database.
	 */
	protected static MainActivity offline() {
		LoadingActivity loading = start(LoadingActivity.class, new Intent());
		idleFor(1000);
		LoginActivity login = follow(loading, LoginActivity.class);
		click(login, R.id.offline);
		return follow(login, MainActivity.class);
	}
}

/*
 * Drives the app under Robolectric against the server, covering login, launch with a saved login,
 * password recovery, push registration and logout, the tasks option, server texts and user data,
 * network failures, and timers changed by push messages. Most tests first prepare server data
 * through session and result calls for the same user. They then start activities and follow the
 * intents these launch, and finally read the server's state back to confirm what the app sent.
 * State is shared through the default SharedPreferences, the application object reached by
 * suite(), and the static MainActivity.mThis, which one test clears.
 */
package de.jallavex.suite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Switch;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import de.jallavex.suite.api.ApiException;
import de.jallavex.suite.ui.DateHelper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

public class OnlineTest extends AppTestBase {

	/**
	 * Gives tests the default preferences store where the app keeps the saved login, so tests can
	 * seed it before launch or inspect it afterwards.
	 */
	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void loginChecksItsDetailsAndCredentialsThenLoadsTheAccount() throws Exception {
		String name = unique("Website");
		// The uniquely named project is created on the server before launch, so the project list
		// loaded after login can be checked for it.
		serverProject(session("anna", "geheim1"), name, 40);
		LoadingActivity loading = start(LoadingActivity.class, new Intent());
		// Idling lets LoadingActivity finish its start-up and launch the next screen, which must
		// be LoginActivity when no login is saved.
		idleFor(1000);
		LoginActivity login = follow(loading, LoginActivity.class);
		// An empty form must be refused with the login_no_details dialog before credentials are
		// tried.
		click(login, R.id.login);
		assertEquals(login.getString(R.string.login_no_details), dialogMessage());
		type(login, R.id.loginText, "anna");
		type(login, R.id.passwordText, "falsch");
		click(login, R.id.login);
		// A wrong password must produce the server's error text as the shown message.
		waitForMessage("Login oder Passwort falsch");

		type(login, R.id.passwordText, "geheim1");
		click(login, R.id.login);
		// Login completes asynchronously, so the next activity is only followed once one has
		// actually been started.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		follow(login, MainActivity.class);
		// A successful login must store the login name in preferences, the value the saved-login
		// test seeds directly.
		assertEquals("anna", prefs().getString("login", ""));
		assertFalse(suite().isOffline());
		assertTrue(suite().projects.stream().anyMatch(p -> p.getName().equals(name)));
	}

	@Test
	public void aSavedLoginLogsInAtLaunchAndAStaleOneLeadsToLogin() {
		// commit writes synchronously, unlike apply, so LoadingActivity sees the credentials as
		// soon as it starts.
		prefs().edit().putString("login", "anna").putString("pass", "geheim1").commit();
		LoadingActivity loading = start(LoadingActivity.class, new Intent());
		idleFor(1000);
		waitFor(() -> shadowOf(loading).peekNextStartedActivity() != null);
		follow(loading, MainActivity.class);
		assertEquals("anna", suite().user.getLogin());

		// Changing only the stored password makes the saved login stale, so launch must fall back
		// to LoginActivity instead of MainActivity.
		prefs().edit().putString("pass", "veraltet").commit();
		LoadingActivity stale = start(LoadingActivity.class, new Intent());
		idleFor(1000);
		waitFor(() -> shadowOf(stale).peekNextStartedActivity() != null);
		follow(stale, LoginActivity.class);
	}

	@Test
	public void forgottenPasswordIsRequestedForAKnownAddressOnly() {
		LoginActivity login = start(LoginActivity.class, new Intent());
		click(login, R.id.password_recovery_button);
		PasswordActivity password = follow(login, PasswordActivity.class);
		// An unknown address must yield the server's error message, and a known one the
		// pass_requested confirmation, on the same screen.
		type(password, R.id.emailText, "niemand@example.de");
		click(password, R.id.forgot);
		waitForMessage("E-Mail-Adresse unbekannt");
		type(password, R.id.emailText, "Anna.Schmidt@example.de");
		click(password, R.id.forgot);
		waitForMessage(password.getString(R.string.pass_requested));
	}

	@Test
	public void pushRegistrationIsStoredByTheServerAndLogoutUnsetsIt() throws Exception {
		// This separate session lets the test read the push token the server holds for the user.
		String session = session("anna", "geheim1");
		MainActivity main = online("anna", "geheim1");
		SharedPreferences gcm = main.getSharedPreferences(MainActivity.class.getSimpleName(), 0);
		// The registration id appears in MainActivity's own preferences file first and the server
		// copy may follow later, so both are awaited in turn.
		waitFor(() -> !gcm.getString(MainActivity.PROPERTY_REG_ID, "").isEmpty());
		String id = gcm.getString(MainActivity.PROPERTY_REG_ID, "");
		// String.valueOf turns JSONObject.NULL into "null", which never equals a real id, so the
		// wait holds until the server stores one.
		waitFor(() -> id.equals(String.valueOf(serverToken(session))));

		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		assertEquals("anna", drawer.getAdapter().getItem(0));
		// Row 0 of the drawer must show the login and row 6 logout; row 2 is expected to open the
		// project list.
		assertEquals(main.getString(R.string.logout), drawer.getAdapter().getItem(6));
		clickRow(main, R.id.left_drawer, 2);
		idleFor(300);
		ProjectsActivity projects = follow(main, ProjectsActivity.class);
		waitFor(() -> suite().loadedProjects);
		clickRow(projects, R.id.left_drawer, 6);
		idleFor(300);
		LoginActivity login = follow(projects, LoginActivity.class);
		// The login field keeps the name while the saved login is emptied; the "x" default proves
		// the key holds an empty string rather than being absent.
		assertEquals("anna", text(login, R.id.loginText));
		assertEquals("", prefs().getString("login", "x"));
		// A cleared token comes back as JSONObject.NULL, compared by identity.
		waitFor(() -> serverToken(session) == JSONObject.NULL);
	}

	/**
	 * Returns whatever the server's token call yields for the session, compared by callers with
	 * the stored id or with JSONObject.NULL.
	 */
	private static Object serverToken(String session) throws Exception {
		return result(session, "token");
	}

	@Test
	public void tasksSwitchIsSentAndTheServersOptionIsTakenOver() throws Exception {
		String session = session("anna", "geheim1");
		long project = serverProject(session, unique("Option"), 10);
		// One entry is seeded on a fixed day so tasksOption has a record whose tasks_enable flag
		// reflects the switch.
		result(session, "time_create", "project_id", project, "date", "2025-06-06", "start_time", "10:00:00", "minutes", 5);
		online("anna", "geheim1");
		SettingsActivity settings = start(SettingsActivity.class, new Intent());
		((Switch) settings.findViewById(R.id.switch_tasks)).setChecked(true);
		// Each switch change must reach the server; switching on and then off checks that both
		// values are sent.
		waitFor(() -> tasksOption(session) == 1);
		((Switch) settings.findViewById(R.id.switch_tasks)).setChecked(false);
		waitFor(() -> tasksOption(session) == 0);

		// Here the option is set to 1 on the server side instead, and loading that day's times
		// must copy it into the local tasks preference.
		result(session, "task_option", "value", 1);
		assertEquals(1, suite().getTimesByDays("2025-06-06", "2025-06-07").size());
		assertTrue(prefs().getBoolean("tasks", false));
	}

	private static int tasksOption(String session) throws Exception {
		// Reads tasks_enable from the first record of the seeded day; getJSONObject throws
		// JSONException if the day or the record is missing.
		JSONObject days = ((JSONObject) result(session, "times", "from", "2025-06-06", "to", "2025-06-07")).getJSONObject("data");
		return days.getJSONObject("2025-06-06").getJSONArray("records").getJSONObject(0).getInt("tasks_enable");
	}

	@Test
	public void informationTextsAndUserDataComeFromTheServer() throws Exception {
		online("anna", "geheim1");
		// The array index doubles as the task extra; index 3 is started without any extra and must
		// show the about text.
		String[] files = { "impressum", "agb", "daten", "about" };
		for (int task = 0; task <= 3; task++) {
			// The expected page is read from the server's stub files and trimmed, and only
			// containment is checked, since the loaded data may hold more around it.
			String expected = new String(Files.readAllBytes(Paths.get("stubs/server/" + files[task] + ".html")), "UTF-8");
			TextInfoActivity info = start(TextInfoActivity.class, task == 3 ? new Intent() : new Intent().putExtra("task", task));
			WebView web = (WebView) info.findViewById(R.id.webView1);
			waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
			assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(expected.trim()));
		}

		UserActivity user = start(UserActivity.class, new Intent());
		// User data arrives asynchronously, so the name is awaited before the other fields are
		// read.
		waitFor(() -> text(user, R.id.name).equals("Anna"));
		assertEquals("Lindenstraße 12", text(user, R.id.street));
		assertEquals("11/234/56789", text(user, R.id.tax_number));
	}

	@Test
	public void serverDownOrSessionGoneGivesApiErrorsAndTheNetworkDialog() throws Exception {
		online("anna", "geheim1");
		try {
			// An unknown session must fail with the server's error text instead of returning data.
			SuiteApplication.getSuiteApplication().fApi.initAllData("keine-sitzung");
			fail("accepted an unknown session");
		} catch (ApiException e) {
			assertEquals("Ungültige Sitzung", e.getMessage());
		}

		// The default selector is saved so the finally block can restore it; otherwise later tests
		// in the same JVM would keep routing connections to the dead proxy.
		ProxySelector direct = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Routing every URI through a proxy at localhost port 9, where nothing is expected
				// to listen, turns each request into a connection failure.
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", 9)));
			}

			// Failures are ignored so the selector keeps returning the same proxy.
			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			try {
				SuiteApplication.getSuiteApplication().fApi.getAbout();
				fail("no server, but an answer");
			} catch (ApiException e) {
				// Only the prefix is checked, as the rest of the message can vary with the
				// connection error.
				assertTrue(e.getMessage().startsWith("Netzwerkfehler"));
			}
			// A screen loading a text must react to the same failure with an alert titled
			// netzwerkfehler.
			TextInfoActivity info = start(TextInfoActivity.class, new Intent().putExtra("task", 1));
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
					&& info.getString(R.string.netzwerkfehler).equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()));
		} finally {
			ProxySelector.setDefault(direct);
		}
	}

	@Test
	public void pushMessagesStartAndStopTheTimerHeldByTheServerAlsoBehindAnotherScreen() throws Exception {
		String session = session("ben", "geheim2");
		String name = unique("Support");
		long project = serverProject(session, name, 70);
		MainActivity main = online("ben", "geheim2");
		main.onResume();
		// A receive broadcast without any payload is sent and idled through before a timer exists,
		// so an empty push must do no harm.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(main.getPackageName()));
		idle();
		// The timer is started on the server two minutes in the past, as if from another device;
		// the push then has the app show it.
		result(session, "timer_start", "project_id", project, "comment", "vom Telefon", "start", DateHelper.getCurrentUnixTime() - 120);
		push("SESSION_STARTED");
		waitFor(() -> name.equals(text(main, R.id.project_name)));
		assertEquals("vom Telefon", text(main, R.id.task_comment));

		push("SESSION_STOPPED");
		// A stop push must clear the current time and reset the timer text without any waiting
		// beyond the idle in push.
		assertEquals(null, suite().currentTime);
		assertEquals(main.getString(R.string.zero_timer), text(main, R.id.timer_text));

		// With mThis cleared the start push must not update the screen but post notification 1 and
		// still load the timer into the application.
		MainActivity.mThis = null;
		push("SESSION_STARTED");
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getNotification(1) != null);
		assertEquals(project, suite().currentTime.getProjectId());
		// Resuming the old activity must pick up the timer that was loaded while it was not the
		// current one.
		main.onResume();
		assertEquals(name, text(main, R.id.project_name));

		MainActivity.mThis = null;
		// The server timer is stopped before the stop push, and afterwards the notification must
		// be gone and the resumed screen reset.
		result(session, "timer_stop", "date", "2025-01-01", "start_time", "10:00:00", "minutes", 2);
		push("SESSION_STOPPED");
		main.onResume();
		assertEquals(main.getString(R.string.zero_timer), text(main, R.id.timer_text));
		assertEquals(null, shadowOf(nm).getNotification(1));
		// A timer started from the app is stopped again on the server, leaving no running timer
		// for later tests.
		pickProject(main, R.id.timer_img, name);
		waitFor(() -> suite().currentTime != null);
		result(session, "timer_stop", "date", "2025-01-01", "start_time", "10:00:00", "minutes", 2);
	}

	/**
	 * Builds a receive intent whose aps extra carries the event as the alert loc-key, the only
	 * part the tests vary, and idles so the receiver runs before the caller asserts.
	 */
	private static void push(String key) throws Exception {
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra("aps", new JSONObject().put("alert", new JSONObject().put("loc-key", key)).toString());
		RuntimeEnvironment.getApplication().sendBroadcast(message);
		idle();
	}
}

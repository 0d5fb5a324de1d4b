package de.jallavex.suite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import de.jallavex.suite.project.Project;
import de.jallavex.suite.task.BaseTask;
import de.jallavex.suite.time.BaseTime;
import de.jallavex.suite.time.DBTime;
import de.jallavex.suite.time.Time;

import de.jallavex.suite.ui.DateHelper;

import java.util.List;

public class TimerTest extends AppTestBase {

	@Test
	public void timerStartsThroughThePickersAndStopsIntoAStoredEntry() throws Exception {
		MainActivity main = offline();
		click(main, R.id.timer_img);
		ProjectListActivity list = follow(main, ProjectListActivity.class);
		CreateProjectActivity create = follow(list, CreateProjectActivity.class);
		((EditText) create.findViewById(R.id.name)).setText("Website");
		click(create, R.id.client);
		ClientListActivity clients = follow(create, ClientListActivity.class);
		CreateClientActivity newClient = follow(clients, CreateClientActivity.class);
		((EditText) newClient.findViewById(R.id.firm)).setText("Muster GmbH");
		menu(newClient, R.id.menu_done);
		returnResult(clients, newClient);
		returnResult(create, clients);
		menu(create, R.id.menu_done);
		returnResult(list, create);
		returnResult(main, list);

		SuiteApplication sapp = SuiteApplication.getSuiteApplication();
		Time running = sapp.suite.currentTime;
		assertEquals(BaseTime.STARTED, DBTime.getByStatus(sapp.suite.user, BaseTime.STARTED).getStatus());
		assertEquals("Website", ((EditText) main.findViewById(R.id.project_name)).getText().toString());
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		final TextView clock = (TextView) main.findViewById(R.id.timer_text);
		running.setStartdate(running.getStartdate() - 65);
		waitFor(() -> clock.getText().toString().startsWith("00h 01m"));

		click(main, R.id.timer_img);
		assertNull(sapp.suite.currentTime);
		assertEquals(main.getString(R.string.time_done), dialogMessage());
		List<Time> stored = DBTime.getAll(sapp.suite.user);
		assertEquals(1, stored.size());
		assertEquals(BaseTime.STOPPED, stored.get(0).getStatus());
		assertNotEquals(0, stored.get(0).getEnddate());
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void commentOnTheRunningTimerIsKeptOverARestartAndStoredOnStop() throws Exception {
		MainActivity main = offline();
		project("Website", 40);
		pickProject(main, R.id.timer_img, "Website");
		editComment(main, "Entwurf besprochen");
		assertEquals("Entwurf besprochen", suite().currentTime.getComment());
		assertEquals("Entwurf besprochen", PreferenceManager.getDefaultSharedPreferences(main).getString("current_task_comment", ""));
		assertEquals("Entwurf besprochen", text(main, R.id.task_comment));
		main.finish();

		MainActivity again = offline();
		assertEquals("Entwurf besprochen", text(again, R.id.task_comment));
		click(again, R.id.timer_img);
		assertEquals("Entwurf besprochen", DBTime.getAll(suite().user).get(0).getComment());
	}

	@Test
	public void aRunningTimerComesBackOnTheNextStart() throws Exception {
		MainActivity main = offline();
		project("Website", 40);
		project("Logo", 30);
		pickProject(main, R.id.timer_img, "Logo");
		main.finish();

		MainActivity again = offline();
		assertEquals("Logo", text(again, R.id.project_name));
		assertEquals(BaseTime.STARTED, suite().currentTime.getStatus());
		click(again, R.id.timer_img);
		assertNull(suite().currentTime);
		assertEquals(BaseTime.STOPPED, DBTime.getAll(suite().user).get(0).getStatus());
	}

	@Test
	public void manualEntryByStartAndEndOnAChosenDate() throws Exception {
		MainActivity main = offline();
		project("Website", 40);
		((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(1);
		idle();

		click(main, R.id.manual_done);
		assertEquals(main.getString(R.string.please_select_start_end), dialogMessage());

		click(main, R.id.date_cont);
		pickDate(2026, 10, 3);
		assertEquals(DateHelper.dayMonthYearToDate(3, 10, 2026), text(main, R.id.project_date));

		selectStartEnd(main, 10, 0, 9, 0);
		assertEquals(main.getString(R.string.wrong_times), dialogMessage());
		selectStartEnd(main, 9, 0, 10, 30);
		assertEquals("von 09:00 bis 10:30", text(main, R.id.start_end));

		click(main, R.id.manual_done);
		assertEquals(main.getString(R.string.select_project), dialogMessage());

		pickProject(main, R.id.project_name, "Website");
		click(main, R.id.manual_done);
		assertEquals(main.getString(R.string.time_done), dialogMessage());

		Time stored = DBTime.getAll(suite().user).get(0);
		long day = DateHelper.getDateDayMonthYear(2026, 10, 3).getTime() / 1000;
		assertEquals(day + 9 * 3600, stored.getStartdate());
		assertEquals(day + 10 * 3600 + 1800, stored.getEnddate());
	}

	private static void selectStartEnd(MainActivity main, int startHour, int startMinute, int endHour, int endMinute) {
		click(main, R.id.s_e_input);
		StartEndDialogActivity dialog = follow(main, StartEndDialogActivity.class);
		setTime(dialog, R.id.time_start, startHour, startMinute);
		setTime(dialog, R.id.time_end, endHour, endMinute);
		click(dialog, R.id.done);
		returnResult(main, dialog);
	}

	@Test
	public void manualEntryByDurationAsksForATaskWhenTasksAreOn() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("tasks", true).commit();
		MainActivity main = offline();
		Project project = project("Website", 40);
		suite().addTask("Entwurf", "", BaseTask.OPEN, project.getId(), 0);
		((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(2);
		idle();

		click(main, R.id.manual_done);
		assertEquals(main.getString(R.string.please_select_duration), dialogMessage());
		click(main, R.id.dur_input);
		DurationDialogActivity dialog = follow(main, DurationDialogActivity.class);
		setTime(dialog, R.id.time_start, 1, 30);
		click(dialog, R.id.done);
		returnResult(main, dialog);
		assertEquals("01:30", text(main, R.id.duration));

		pickProject(main, R.id.project_name, "Website");
		click(main, R.id.manual_done);
		assertEquals(main.getString(R.string.select_task_pls), dialogMessage());

		click(main, R.id.task_cont);
		TaskListActivity tasks = follow(main, TaskListActivity.class);
		clickRow(tasks, R.id.content_list, 0);
		returnResult(main, tasks);
		click(main, R.id.manual_done);
		assertEquals(main.getString(R.string.time_done), dialogMessage());

		Time stored = DBTime.getAll(suite().user).get(0);
		assertEquals(90 * 60, stored.getPeriod());
		assertEquals(DateHelper.dateToUnixTime(DateHelper.getCurrentDate()) + 1, stored.getStartdate());
		assertEquals(suite().tasks.get(0).getId(), stored.getTaskId());
	}

	@Test
	public void drawerRowsOpenTheirScreens() throws Exception {
		MainActivity main = offline();
		Class<?>[] screens = { MainActivity.class, ProjectsActivity.class, TimeSheetActivity.class, TextInfoActivity.class, SettingsActivity.class, LoginActivity.class };
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		assertEquals(main.getString(R.string.no_account), drawer.getAdapter().getItem(0));
		for (int row = 1; row <= 6; row++) {
			clickRow(main, R.id.left_drawer, row);
			idleFor(300);
			assertEquals(screens[row - 1].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(main).getString("login", "x"));
		assertEquals(suite().user.getLogin(), PreferenceManager.getDefaultSharedPreferences(main).getString("last_login", ""));
	}
}

/*
 * Exercises the timer, manual entries, the time sheet and project, client and task editing against
 * the server, checking each change by reading the server's data back. Tests log in through online,
 * drive screens with the AppTestBase helpers, and then query the server with result in a session
 * of the same user. The helpers records and serverProjectJson filter the server's answers by
 * project id, so each test can work on a uniquely named project of its own without being disturbed
 * by entries other tests left behind. Waits replace fixed delays wherever a screen talks to the
 * server.
 */
package de.jallavex.suite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import de.jallavex.suite.time.Time;
import de.jallavex.suite.ui.DateHelper;

public class OnlineWorkTest extends AppTestBase {

	/**
	 * The records the server holds for a day, of one project.
	 */
	private static JSONArray records(String session, String day, long project) throws Exception {
		// The range has an open-ended upper bound, so the answer contains the requested day
		// whenever that day has records.
		JSONObject result = (JSONObject) result(session, "times", "from", day, "to", "9999-12-31");
		JSONArray mine = new JSONArray();
		Object days = result.get("data");
		// When data is not a JSON object or lacks the day, the empty array is returned.
		if (days instanceof JSONObject && ((JSONObject) days).has(day)) {
			JSONArray all = ((JSONObject) days).getJSONObject(day).getJSONArray("records");
			// Records of other projects on the same day are dropped; the rest keep the server's
			// order.
			for (int i = 0; i < all.length(); i++)
				if (all.getJSONObject(i).getLong("project_id") == project)
					mine.put(all.getJSONObject(i));
		}
		return mine;
	}

	@Test
	public void timerRunsOnTheServerWithItsCommentAndComesBackAfterARestart() throws Exception {
		String session = session("ben", "geheim2");
		String name = unique("Beratung");
		long project = serverProject(session, name, 80);
		MainActivity main = online("ben", "geheim2");
		pickProject(main, R.id.timer_img, name);
		// A nonzero id is awaited, not only a current time, so the timer exists on the server
		// before it is queried.
		waitFor(() -> suite().currentTime != null && suite().currentTime.getId() != 0);
		assertEquals(project, ((JSONObject) result(session, "timer")).getLong("project_id"));

		editComment(main, "Workshop");
		waitFor(() -> timerComment(session).equals("Workshop"));

		// Logging in again builds a new MainActivity that must restore the running timer with its
		// project.
		MainActivity again = online("ben", "geheim2");
		assertEquals(name, text(again, R.id.project_name));
		// Moving the start back by 600 seconds gives the stopped entry exactly 10 minutes, the
		// value asserted below.
		suite().currentTime.setStartdate(suite().currentTime.getStartdate() - 600);
		click(again, R.id.timer_img);
		waitForMessage(again.getString(R.string.time_done));
		assertEquals(JSONObject.NULL, result(session, "timer"));
		// The day is taken from the shifted start, so an entry begun shortly before midnight is
		// still looked up on its own day.
		JSONObject stored = records(session, DateHelper.unixTimeToyyyyMMdd(DateHelper.getCurrentUnixTime() - 600), project).getJSONObject(0);
		assertEquals("Workshop", stored.getString("comment"));
		assertEquals(10, stored.getInt("minutes"));
	}

	private static String timerComment(String session) throws Exception {
		return ((JSONObject) result(session, "timer")).getString("comment");
	}

	@Test
	public void manualEntriesByStartEndAndByDurationAreStoredOnTheServer() throws Exception {
		String session = session("anna", "geheim1");
		String name = unique("Texte");
		long project = serverProject(session, name, 50);
		MainActivity main = online("anna", "geheim1");
		((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(1);
		idle();
		click(main, R.id.date_cont);
		// pickDate takes a zero-based month, so month 2 is the third month, the month queried for
		// the records below.
		pickDate(2025, 2, 4);
		pickProject(main, R.id.project_name, name);
		click(main, R.id.s_e_input);
		StartEndDialogActivity startEnd = follow(main, StartEndDialogActivity.class);
		// From 9:15 to 10:45 gives 90 minutes, the value asserted for the first stored record.
		setTime(startEnd, R.id.time_start, 9, 15);
		setTime(startEnd, R.id.time_end, 10, 45);
		click(startEnd, R.id.done);
		returnResult(main, startEnd);
		click(main, R.id.manual_done);
		waitForMessage(main.getString(R.string.time_done));

		((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(2);
		idle();
		click(main, R.id.date_cont);
		pickDate(2025, 2, 4);
		pickProject(main, R.id.project_name, name);
		click(main, R.id.dur_input);
		DurationDialogActivity duration = follow(main, DurationDialogActivity.class);
		// The duration dialog reuses the time_start picker; 2 hours and 0 minutes must be stored
		// as 120 minutes with no start time.
		setTime(duration, R.id.time_start, 2, 0);
		click(duration, R.id.done);
		returnResult(main, duration);
		click(main, R.id.manual_done);
		// Both entries are awaited together; the server returns the start-end entry first.
		waitFor(() -> records(session, "2025-03-04", project).length() == 2);
		JSONArray stored = records(session, "2025-03-04", project);
		assertEquals("09:15:00", stored.getJSONObject(0).getString("start_time"));
		assertEquals(90, stored.getJSONObject(0).getInt("minutes"));
		assertTrue(stored.getJSONObject(1).isNull("start_time"));
		assertEquals(120, stored.getJSONObject(1).getInt("minutes"));
	}

	@Test
	public void timesheetShowsTheServersRangesAndEditsAndDeletesThere() throws Exception {
		String session = session("anna", "geheim1");
		String name = unique("Pflege");
		long project = serverProject(session, name, 60);
		String today = DateHelper.unixTimeToyyyyMMdd(DateHelper.getCurrentUnixTime());
		// Two half-hour entries are seeded for today, each with its start time as comment so rowOf
		// can tell them apart.
		for (String start : new String[] { "08:00:00", "13:00:00" })
			result(session, "time_create", "project_id", project, "date", today, "start_time", start, "minutes", 30, "comment", start);
		online("anna", "geheim1");
		TimeSheetActivity sheet = start(TimeSheetActivity.class, new Intent());
		ListView list = (ListView) sheet.findViewById(R.id.content_list);
		// Only this project's rows are counted, as the sheet also lists entries other tests left
		// for today.
		waitFor(() -> mine(list, project) == 2);

		int first = rowOf(list, project, "08:00:00");
		// The 08:00 entry must start 8 × 3600 = 28800 seconds after the start of the day.
		assertEquals(DateHelper.dateToUnixTimeYYYYMMDD(today) + 8 * 3600, ((Time) list.getAdapter().getItem(first)).getStartdate());
		clickRow(sheet, R.id.content_list, first);
		CreateTimeActivity edit = follow(sheet, CreateTimeActivity.class);
		type(edit, R.id.task_comment, "Abstimmung");
		menu(edit, R.id.menu_done);
		// The server's comment is read only once the editor is finishing.
		waitFor(edit::isFinishing);
		assertEquals("Abstimmung", records(session, today, project).getJSONObject(0).getString("comment"));

		// A long click on the 13:00 entry asks to delete it; confirming must remove it from both
		// the list and the server.
		longClickRow(sheet, R.id.content_list, rowOf(list, project, "13:00:00"));
		pressDialogButton(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> mine(list, project) == 1);
		assertEquals(1, records(session, today, project).length());

		((TabHost) sheet.findViewById(R.id.tabhost)).getTabWidget().getChildAt(1).performClick();
		// After switching to the second tab, pausing and resuming must show no dialog and list the
		// project with the remaining 30 minutes.
		sheet.onPause();
		sheet.onResume();
		int row = rowOf(sheet, name);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(30L, (long) suite().getProjectById(project).getReportMinutes());
		clickRow(sheet, R.id.content_list, row);
		// Clicking the project row must show its single remaining entry, and a further resume must
		// keep that filtered view.
		assertEquals(1, list.getAdapter().getCount());
		sheet.onResume();
		assertEquals(1, list.getAdapter().getCount());

		menu(sheet, R.id.menu_date);
		// A day long in the past has no entries, so both the list and the local store must be
		// empty for it.
		pickDate(2001, 0, 1);
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(0, suite().getTimesByDays("2001-01-01", "2001-01-02").size());
	}

	/**
	 * Counts list items that are Time entries of the given project, skipping items of other types
	 * and treating a missing adapter as an empty list.
	 */
	private static int mine(ListView list, long project) {
		int n = 0;
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof Time && ((Time) list.getAdapter().getItem(i)).getProjectId() == project)
				n++;
		return n;
	}

	/**
	 * Returns the first row of the project with the given comment, or -1; every item is cast to
	 * Time, so other item types would throw.
	 */
	private static int rowOf(ListView list, long project, String comment) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Time t = (Time) list.getAdapter().getItem(i);
			if (t.getProjectId() == project && t.getComment().equals(comment))
				return i;
		}
		return -1;
	}

	@Test
	public void projectsClientsAndTasksAreKeptOnTheServer() throws Exception {
		String session = session("anna", "geheim1");
		String name = unique("Katalog");
		long project = serverProject(session, name, 40);
		// An empty start_time seeds a 90-minute duration entry, which at rate 40 gives 1.5 × 40 =
		// 60.00 € in the expected row text.
		result(session, "time_create", "project_id", project, "date", "2025-05-05", "start_time", "", "minutes", 90);
		online("anna", "geheim1");
		ProjectsActivity projects = start(ProjectsActivity.class, new Intent());
		int row = rowOf(projects, name);
		waitFor(() -> rowText(projects, row, R.id.cat2).equals("Firma " + name + " 1h 30m / 60.00\u00a0€"));

		clickRow(projects, R.id.content_list, row);
		CreateProjectActivity edit = follow(projects, CreateProjectActivity.class);
		// Online, editing an existing project must offer no delete button.
		assertEquals(View.GONE, edit.findViewById(R.id.delete_project).getVisibility());
		String renamed = unique("Katalog neu");
		type(edit, R.id.name, renamed);
		menu(edit, R.id.menu_done);
		waitFor(() -> serverProjectName(session, project).equals(renamed));

		String created = unique("Broschüre");
		menu(projects, R.id.menu_add_project);
		CreateProjectActivity create = follow(projects, CreateProjectActivity.class);
		type(create, R.id.name, created);
		click(create, R.id.client);
		ClientListActivity clients = follow(create, ClientListActivity.class);
		menu(clients, R.id.menu_add_client);
		CreateClientActivity newClient = follow(clients, CreateClientActivity.class);
		type(newClient, R.id.name, "Eva");
		type(newClient, R.id.surname, "Berg");
		menu(newClient, R.id.menu_done);
		waitFor(newClient::isFinishing);
		// The new client's id is taken from the result intent of the finished client screen and
		// later compared with the server's client_id of the new project.
		long client = shadowOf(newClient).getResultIntent().getLongExtra("client_id", 0);
		clients.onResume();
		// After the resume reloads the list, the new client is expected as the last row.
		clickRow(clients, R.id.content_list, ((ListView) clients.findViewById(R.id.content_list)).getAdapter().getCount() - 1);
		returnResult(create, clients);
		menu(create, R.id.menu_done);
		waitFor(create::isFinishing);
		long createdId = shadowOf(create).getResultIntent().getLongExtra("project_id", 0);
		assertEquals(client, serverProjectField(session, createdId, "client_id"));

		TaskListActivity tasks = start(TaskListActivity.class, new Intent().putExtra("project_id", createdId));
		// The task list adds tasks through its menu_add_client item.
		menu(tasks, R.id.menu_add_client);
		CreateTaskActivity task = follow(tasks, CreateTaskActivity.class);
		type(task, R.id.name, "Layout");
		menu(task, R.id.menu_done);
		waitFor(() -> serverTasks(session, createdId).length() == 1);
		assertEquals("Layout", serverTasks(session, createdId).getJSONObject(0).getString("name"));
	}

	/**
	 * Finds the project by id in the server's full list, or returns null, on which the callers
	 * below throw NullPointerException.
	 */
	private static JSONObject serverProjectJson(String session, long id) throws Exception {
		JSONArray all = (JSONArray) result(session, "projects");
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getLong("id") == id)
				return all.getJSONObject(i);
		return null;
	}

	private static String serverProjectName(String session, long id) throws Exception {
		// optString gives an empty string when the server omits the name.
		return serverProjectJson(session, id).optString("name");
	}

	private static long serverProjectField(String session, long id, String field) throws Exception {
		return serverProjectJson(session, id).optLong(field);
	}

	private static JSONArray serverTasks(String session, long id) throws Exception {
		return serverProjectJson(session, id).optJSONArray("tasks");
	}
}

package de.jallavex.suite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import org.junit.Test;

import de.jallavex.suite.day.Day;
import de.jallavex.suite.day.DayArrayAdapter;
import de.jallavex.suite.project.Project;
import de.jallavex.suite.project.ProjectArrayAdapter;
import de.jallavex.suite.time.DBTime;
import de.jallavex.suite.time.Time;
import de.jallavex.suite.time.TimeArrayAdapter;
import de.jallavex.suite.ui.DateHelper;

public class TimeSheetTest extends AppTestBase {

	private static ListAdapter shown(TimeSheetActivity sheet) {
		return ((ListView) sheet.findViewById(R.id.content_list)).getAdapter();
	}

	private static void tab(TimeSheetActivity sheet, int index) {
		((TabHost) sheet.findViewById(R.id.tabhost)).getTabWidget().getChildAt(index).performClick();
		idle();
	}

	@Test
	public void dayTabStepsByDayAndJumpsToAPickedDate() throws Exception {
		offline();
		Project web = project("Website", 40);
		long today = DateHelper.getToday();
		long yesterday = today - 86400;
		entry(web, today + 3600, 60, "heute");
		entry(web, today + 7200, 30, "später");
		entry(web, yesterday + 3600, 15, "gestern");

		TimeSheetActivity sheet = start(TimeSheetActivity.class, new Intent());
		assertEquals(DateHelper.unixTimeToDate(today), text(sheet, R.id.title));
		assertEquals(2, shown(sheet).getCount());
		assertEquals("1h 30m / 60.00\u00a0€", rowText(sheet, 0, R.id.project_rate));
		click(sheet, R.id.back);
		assertEquals(DateHelper.unixTimeToDate(yesterday), text(sheet, R.id.title));
		assertEquals("gestern", ((Time) shown(sheet).getItem(0)).getComment());
		click(sheet, R.id.forward);
		assertEquals(2, shown(sheet).getCount());

		tab(sheet, 1);
		menu(sheet, R.id.menu_date);
		pickDate(DateHelper.getYearFromUnixtime(yesterday), DateHelper.getMonthFromUnixtime(yesterday),
				DateHelper.getDayFromUnixtime(yesterday));
		assertEquals(1, shown(sheet).getCount());
		clickRow(sheet, R.id.content_list, 0);
		assertEquals("gestern", text(follow(sheet, CreateTimeActivity.class), R.id.task_comment));
	}

	@Test
	public void monthAndYearGroupByProjectThenDayThenEntries() throws Exception {
		offline();
		Project web = project("Website", 40);
		Project logo = project("Logo", 60);
		long month = DateHelper.getFirstDayofMonth();
		entry(web, month + 3600, 60, "");
		entry(web, month + 7200, 30, "");
		entry(web, month + 86400 + 3600, 45, "");
		entry(logo, month + 3600, 120, "");
		long year = DateHelper.getFirstDayofYear();
		entry(logo, (year == month ? DateHelper.unixTimeAddOneMonth(month) : year) + 3600, 60, "anderer Monat");

		TimeSheetActivity sheet = start(TimeSheetActivity.class, new Intent());
		tab(sheet, 1);
		assertEquals(DateHelper.unixTimeToMontYear(month), text(sheet, R.id.title));
		assertTrue(shown(sheet) instanceof ProjectArrayAdapter);
		assertEquals(2, shown(sheet).getCount());
		assertEquals(135L, (long) web.getReportMinutes());
		assertEquals(120L, (long) logo.getReportMinutes());
		assertEquals("Firma Logo 2h 0m / 120.00\u00a0€", rowText(sheet, 1, R.id.cat2));
		clickRow(sheet, R.id.content_list, 1);
		assertEquals(1, shown(sheet).getCount());
		sheet.onBackPressed();

		clickRow(sheet, R.id.content_list, 0);
		assertTrue(shown(sheet) instanceof DayArrayAdapter);
		assertEquals(2, shown(sheet).getCount());
		Day newest = (Day) shown(sheet).getItem(0);
		assertEquals(45L, (long) newest.getReportMinutes());
		clickRow(sheet, R.id.content_list, 1);
		assertTrue(shown(sheet) instanceof TimeArrayAdapter);
		assertEquals(2, shown(sheet).getCount());

		sheet.onBackPressed();
		assertTrue(shown(sheet) instanceof DayArrayAdapter);
		sheet.onBackPressed();
		assertTrue(shown(sheet) instanceof ProjectArrayAdapter);

		tab(sheet, 2);
		assertEquals(DateHelper.unixTimeToYear(month), text(sheet, R.id.title));
		assertEquals(180L, (long) logo.getReportMinutes());
		clickRow(sheet, R.id.content_list, 1);
		sheet.onBackPressed();
		assertEquals(2, shown(sheet).getCount());
		assertEquals(180L, (long) logo.getReportMinutes());
	}

	@Test
	public void anEntryIsEditedFromTheSheetAndDeletedByLongPressOrMenu() throws Exception {
		offline();
		Project web = project("Website", 40);
		long today = DateHelper.getToday();
		entry(web, today + 3600, 60, "alt");
		entry(web, today + 7200, 30, "zweiter");
		entry(web, today + 9000, 30, "dritter");

		TimeSheetActivity sheet = start(TimeSheetActivity.class, new Intent());
		clickRow(sheet, R.id.content_list, 0);
		CreateTimeActivity edit = follow(sheet, CreateTimeActivity.class);
		assertEquals("von 01:00 bis 02:00", text(edit, R.id.edStartEnd));
		assertEquals("Website", text(edit, R.id.edProject));
		type(edit, R.id.task_comment, "neu");
		edit.onBackPressed();
		assertEquals(edit.getString(R.string.save_changes), dialogMessage());
		pressDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(edit.isFinishing());
		assertEquals("neu", DBTime.getAll(suite().user).get(0).getComment());

		longClickRow(sheet, R.id.content_list, 1);
		assertEquals(sheet.getString(R.string.time_delete_sure), dialogMessage());
		pressDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, DBTime.getAll(suite().user).size());
		assertEquals(2, shown(sheet).getCount());

		clickRow(sheet, R.id.content_list, 1);
		CreateTimeActivity other = follow(sheet, CreateTimeActivity.class);
		menu(other, R.id.menu_delete);
		pressDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(other.isFinishing());
		assertEquals(1, DBTime.getAll(suite().user).size());
		assertEquals("neu", DBTime.getAll(suite().user).get(0).getComment());
	}

	@Test
	public void daysOfAProjectAndEntriesOfADayOpenFromTheirExtras() throws Exception {
		offline();
		Project web = project("Website", 40);
		long today = DateHelper.getToday();
		entry(web, today + 3600, 60, "eins");
		entry(web, today + 7200, 30, "zwei");
		entry(web, today - 86400, 15, "gestern");

		DaysListActivity days = start(DaysListActivity.class, new Intent().putExtra("project_id", web.getId()));
		ListView list = (ListView) days.findViewById(R.id.content_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(DateHelper.unixTimeToDate(today + 3600), rowText(days, 0, R.id.cat));
		assertEquals("1h 30m / 60.00\u00a0€", rowText(days, 0, R.id.cat2));

		clickRow(days, R.id.content_list, 0);
		DayActivity day = follow(days, DayActivity.class);
		ListView entries = (ListView) day.findViewById(R.id.content_list);
		assertEquals(2, entries.getAdapter().getCount());
		clickRow(day, R.id.content_list, 1);
		CreateTimeActivity edit = follow(day, CreateTimeActivity.class);
		assertEquals("zwei", text(edit, R.id.task_comment));
		assertEquals(View.VISIBLE, edit.findViewById(R.id.contStartEnd).getVisibility());
	}
}

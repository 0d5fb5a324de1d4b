/*
 * Checks what the settings switches change in other screens and what the time choosers return.
 * Most tests first go offline, so the main screen works on the local database. They then flip
 * SettingsActivity's switches directly and open new screens, which are expected to read the
 * changed preference when built. The time dialogs are read through the TimePicker's inner minute
 * NumberPicker. The last test runs MyUpdateService alone and reads the notification it posts.
 */
package de.jallavex.suite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.Robolectric;

import de.jallavex.suite.project.Project;
import de.jallavex.suite.ui.DateHelper;

public class SettingsTest extends AppTestBase {

	@Test
	public void tasksSwitchChangesWhatMainScreenAndEntryEditorAskFor() throws Exception {
		MainActivity main = offline();
		Project web = project("Website", 40);
		long taskId = suite().addTask("Entwurf", "", 0, web.getId(), 0).getId();
		// One hour on the project's task, from a minute past midnight today, so the entry editor
		// has a task name to show.
		suite().addTime(main, 2, "", "", "", DateHelper.getToday() + 60, DateHelper.getToday() + 3660, 0, 3, web.getId(), taskId);

		SettingsActivity settings = start(SettingsActivity.class, new Intent());
		((Switch) settings.findViewById(R.id.switch_tasks)).setChecked(true);
		// Flipping the switch writes the "tasks" preference at once, before any screen is
		// reopened.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("tasks", false));
		// Called by hand so the already running main screen reads the new setting, as on coming
		// back to the front.
		main.onResume();
		((android.widget.TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(1);
		idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.task_cont).getVisibility());
		// The editor is started anew after each switch change, since it reads the setting when
		// built.
		CreateTimeActivity edit = start(CreateTimeActivity.class, new Intent().putExtra("time_id", suite().times.get(0).getId()));
		assertEquals(View.VISIBLE, edit.findViewById(R.id.contTask).getVisibility());
		assertEquals("Entwurf", text(edit, R.id.edTask));

		((Switch) settings.findViewById(R.id.switch_tasks)).setChecked(false);
		edit = start(CreateTimeActivity.class, new Intent().putExtra("time_id", suite().times.get(0).getId()));
		assertEquals(View.GONE, edit.findViewById(R.id.contTask).getVisibility());

		click(settings, R.id.user);
		assertEquals(UserActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		click(settings, R.id.agb);
		// The terms button starts its screen with the int extra "task" set to 1.
		assertEquals(1, shadowOf(settings).getNextStartedActivity().getIntExtra("task", -1));
	}

	/**
	 * The minute wheel inside the start picker, found by the platform's "minute" view id.
	 */
	private static NumberPicker minutes(Activity dialog) {
		return (NumberPicker) dialog.findViewById(R.id.time_start)
				.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
	}

	@Test
	public void fiveMinuteSwitchMakesTheTimeDialogsStepByFive() throws Exception {
		offline();
		SettingsActivity settings = start(SettingsActivity.class, new Intent());
		((Switch) settings.findViewById(R.id.switch_5min)).setChecked(true);

		StartEndDialogActivity startEnd = start(StartEndDialogActivity.class,
				new Intent().putExtra("s_hour", 8).putExtra("s_minute", 40).putExtra("e_hour", 9).putExtra("e_minute", 0));
		// With five-minute steps the wheel holds twelve positions, 0 to 55, shown as displayed
		// values.
		assertEquals(11, minutes(startEnd).getMaxValue());
		assertEquals("40", minutes(startEnd).getDisplayedValues()[minutes(startEnd).getValue()]);
		// Position 9 stands for 45 minutes, so the result is 8 * 3600 + 45 * 60 = 31500 seconds
		// after midnight.
		minutes(startEnd).setValue(9);
		click(startEnd, R.id.done);
		assertEquals(8 * 3600 + 45 * 60, shadowOf(startEnd).getResultIntent().getLongExtra("start_time", 0));

		DurationDialogActivity duration = start(DurationDialogActivity.class, new Intent().putExtra("hour", 1));
		assertEquals(11, minutes(duration).getMaxValue());
		// Position 3 is 15 minutes; with the one hour passed in, the duration comes back as 4500
		// seconds.
		minutes(duration).setValue(3);
		click(duration, R.id.done);
		assertEquals(3600 + 15 * 60, shadowOf(duration).getResultIntent().getLongExtra("duration", 0));

		((Switch) settings.findViewById(R.id.switch_5min)).setChecked(false);
		duration = start(DurationDialogActivity.class, new Intent());
		assertEquals(59, minutes(duration).getMaxValue());
	}

	@Test
	public void startEndChooserReturnsTheChosenTimesAndRejectsWrongOnes() throws Exception {
		offline();
		StartEndActivity chooser = start(StartEndActivity.class, new Intent());
		// Done before anything is chosen only shows a note.
		menu(chooser, R.id.menu_done);
		assertEquals(chooser.getString(R.string.please_select_start_end), dialogMessage());

		click(chooser, R.id.start_end_select);
		StartEndDialogActivity dialog = follow(chooser, StartEndDialogActivity.class);
		setTime(dialog, R.id.time_start, 14, 0);
		// An end before the start is rejected once the result reaches the chooser.
		setTime(dialog, R.id.time_end, 13, 0);
		click(dialog, R.id.done);
		returnResult(chooser, dialog);
		assertEquals(chooser.getString(R.string.wrong_times), dialogMessage());

		click(chooser, R.id.start_end_select);
		dialog = follow(chooser, StartEndDialogActivity.class);
		setTime(dialog, R.id.time_start, 14, 0);
		setTime(dialog, R.id.time_end, 16, 15);
		click(dialog, R.id.done);
		returnResult(chooser, dialog);
		assertEquals("von 14:00 bis 16:15", text(chooser, R.id.start_end_select));
		menu(chooser, R.id.menu_done);
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		// Times come back as seconds after midnight: 14:00 is 50400, 16:15 is 58500.
		assertEquals(14 * 3600, shadowOf(chooser).getResultIntent().getLongExtra("start_time", 0));
		assertEquals(16 * 3600 + 900, shadowOf(chooser).getResultIntent().getLongExtra("end_time", 0));
	}

	@Test
	public void updateServicePostsTheElapsedTime() {
		// 3725 seconds back is 1 h 2 min 5 s, so the text starts with "01h 02m".
		long start = DateHelper.getCurrentUnixTime() - 3725;
		MyUpdateService service = Robolectric.buildService(MyUpdateService.class,
				new Intent().putExtra("start_time", start)).create().startCommand(0, 1).get();
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		// The service posts its notification under id 1.
		Notification posted = shadowOf(nm).getNotification(1);
		assertTrue(shadowOf(posted).getContentText().toString().startsWith("01h 02m"));
	}
}

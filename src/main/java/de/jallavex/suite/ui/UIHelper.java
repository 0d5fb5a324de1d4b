/*
 * Shared Android UI helpers for the suite's activities. The error dialogs, with an optional retry,
 * can be requested from any thread. The tab bar and the navigation drawer highlight the current
 * entry and start the other activities. Logout stops the update alarm and the notification, clears
 * stored credentials and returns to LoginActivity. The running time entry is saved to and loaded
 * from the default SharedPreferences under the current_task_* keys, where deleteCurrentTime writes
 * -1 sentinels that loadCurrentTime reads as no entry.
 */
package de.jallavex.suite.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import de.jallavex.suite.LoginActivity;
import de.jallavex.suite.MainActivity;
import de.jallavex.suite.MyUpdateService;
import de.jallavex.suite.ProjectsActivity;
import de.jallavex.suite.R;
import de.jallavex.suite.SettingsActivity;
import de.jallavex.suite.SuiteApplication;
import de.jallavex.suite.TextInfoActivity;
import de.jallavex.suite.TimeSheetActivity;
import de.jallavex.suite.api.ApiException;
import de.jallavex.suite.interfaces.drawerInterface;
import de.jallavex.suite.service.SuiteService;
import de.jallavex.suite.time.Time;
import de.jallavex.suite.time.TimeException;
import de.jallavex.suite.user.User;

public class UIHelper {



	//standard error

	public static void showError(final Activity ac, final String message) {

		ac.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				createErrorDialog(ac, message, false, null);

			}

		});

	}

	//standard error, with retry
	public static void showError(final Activity ac, final String message, final Thread thread) {

		ac.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A message containing "Netzwerkfehler" gets the fixed network dialog instead of
				// the message text, and only this branch logs to Crashlytics.
				if( message.contains("Netzwerkfehler") ) {
					createNetworkErrorDialog(ac, true, thread);
					Crashlytics.log("Netzwerkfehler");
				}
				else {
					createErrorDialog(ac, message, true, thread);
				}
			}

		});

	}

	//exception error
	public static void showError(final Activity ac, final Exception e) {

		ac.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// An ApiException counts as a network failure, so its own message is not shown.
				// Any other exception is shown with its message and reported to Crashlytics as a
				// non-fatal exception.
				if (e instanceof ApiException) {

					createNetworkErrorDialog(ac, false, null);
					Crashlytics.log("Netzwerkfehler");
				}
				else {
					String s = e.getMessage();
					// getMessage() may return null, so a fixed text is shown in that case.
					if( s == null ) s = "Error occured";
					createErrorDialog(ac, s, false, null);
					Crashlytics.logException(e);
				}

			}

		});

	}

	//exception error, with retry
	public static void showError(final Activity ac, final Exception e, final Thread thread) {

		ac.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (e instanceof ApiException) {

					createNetworkErrorDialog(ac, true, thread);

				} else {

					// Unlike the overload without retry, this one passes getMessage() through
					// unchanged and logs nothing to Crashlytics.
					createErrorDialog(ac, e.getMessage(), true, thread);

				}


			}

		});

	}

	private static void createNetworkErrorDialog(Context context, boolean hasRetry, final Thread thread){

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(R.string.netzwerkfehler)
				.setMessage(R.string.die_daten_konnten_nicht_geladen);

		// With retry the user gets "Neu laden" and Cancel buttons; without it, a single OK button
		// that only dismisses the dialog.
		if (hasRetry) {

			builder.setPositiveButton("Neu laden", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					// A Thread object can be started only once, so the given thread is used as a
					// Runnable and its run() executes in a fresh Thread on each tap. This means
					// repeated retries work.
					new Thread(thread).start();

				}
			});

			builder.setNegativeButton(android.R.string.cancel, null);

		} else {

			builder.setNeutralButton(android.R.string.ok, null);

		}

		// Any exception from show(), for example when the activity's window is no longer usable,
		// is printed instead of thrown to the posting runnable.
		try {

			builder.show();

		}

		catch( Exception e ) {

			e.printStackTrace();

		}

	}

	/**
	 * Builds the same retry or OK button layout as the network dialog, but with the caller's
	 * message and no title.
	 */
	private static void createErrorDialog(Context context, String message, boolean hasRetry, final Thread thread) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);

		if(hasRetry) {

			builder.setPositiveButton("Neu laden", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					new Thread(thread).start();

				}
			});

			builder.setNegativeButton(android.R.string.cancel, null);

		}

		else {

			builder.setNeutralButton(android.R.string.ok, null);

		}

		builder.show();

	}

	/**
	 * Inflates the tab bar into the container with id layout_id and highlights tab active_item (1
	 * to 4). It then wires tabs 1 to 3 to open MainActivity, ProjectsActivity and
	 * TimeSheetActivity. The container must already be in the activity's layout, because the tab
	 * views are later looked up through ac.findViewById.
	 */
	public static void setTabsView(final Activity ac, int layout_id, int active_item){

		final SuiteService suite = SuiteApplication.getSuiteApplication().suite;

		//включаем tabs
		LinearLayout content = (LinearLayout) ac.findViewById(layout_id);
		LayoutInflater ltInflater = ac.getLayoutInflater();
		// Passing content as root attaches the inflated layout to it and returns content itself,
		// so the lookups on tabs search the whole container.
		View tabs = ltInflater.inflate(R.layout.tabs, content);

		// A non-null currentTime on the suite service means a time entry is running, and tab 1
		// then shows the alternate icon.
		if(suite.currentTime != null){
			ImageView tab1_icon = (ImageView) tabs.findViewById(R.id.tab1_img);
			tab1_icon.setImageDrawable(ac.getResources().getDrawable(R.drawable.ic1_1));
		}

		// The active tab gets the active text colour and its highlighted icon. For tab 1 the icon
		// also depends on whether a time entry runs. Any value outside 1 to 4 highlights nothing.
		switch( active_item ){
			case 1:{
				TextView tabText = (TextView) tabs.findViewById(R.id.tab1_text);
				tabText.setTextColor(ac.getResources().getColor(R.color.active_tab));
				ImageView tabIcon = (ImageView) tabs.findViewById(R.id.tab1_img);
				if(suite.currentTime != null) {
					tabIcon.setImageDrawable(ac.getResources().getDrawable(R.drawable.ic11_1));
				}else{
					tabIcon.setImageDrawable(ac.getResources().getDrawable(R.drawable.ic11));
				}
				break;
			}
			case 2:{
				TextView tabText = (TextView) tabs.findViewById(R.id.tab2_text);
				tabText.setTextColor(ac.getResources().getColor(R.color.active_tab));
				ImageView tabIcon = (ImageView) tabs.findViewById(R.id.tab2_img);
				tabIcon.setImageDrawable(ac.getResources().getDrawable(R.drawable.ic22));
				break;
			}
			case 3:{
				TextView tabText = (TextView) tabs.findViewById(R.id.tab3_text);
				tabText.setTextColor(ac.getResources().getColor(R.color.active_tab));
				ImageView tabIcon = (ImageView) tabs.findViewById(R.id.tab3_img);
				tabIcon.setImageDrawable(ac.getResources().getDrawable(R.drawable.ic33));
				break;
			}
			case 4:{
				TextView tabText = (TextView) tabs.findViewById(R.id.tab4_text);
				tabText.setTextColor(ac.getResources().getColor(R.color.active_tab));
				ImageView tabIcon = (ImageView) tabs.findViewById(R.id.tab4_img);
				tabIcon.setImageDrawable(ac.getResources().getDrawable(R.drawable.ic44));
				break;
			}
		}

		LinearLayout tab1 = (LinearLayout)ac.findViewById(R.id.tab1);
		// The active tab gets no click listener, so tapping it does not restart the current
		// activity. Tab 4 is never given a listener here.
		if(active_item!=1) {
			tab1.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ac, MainActivity.class);
					ac.startActivity(intent);
				}
			});
		}

		LinearLayout tab2 = (LinearLayout)ac.findViewById(R.id.tab2);
		if(active_item!=2) {
			tab2.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ac, ProjectsActivity.class);
					ac.startActivity(intent);
				}
			});
		}

		LinearLayout tab3 = (LinearLayout)ac.findViewById(R.id.tab3);
		if(active_item!=3) {
			tab3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ac, TimeSheetActivity.class);
					ac.startActivity(intent);
				}
			});
		}

	}

	/**
	 * Paired with setButtonInactive to toggle a button between white text on the active background
	 * and accent text on the plain bordered background.
	 */
	public static void setButtonActive(Activity ac, int ac_button){
		Button button = (Button)ac.findViewById(ac_button);
		button.setTextColor(ac.getResources().getColor(android.R.color.white));
		button.setBackgroundDrawable(ac.getResources().getDrawable(R.drawable.border_corners_active));
	}

	public static void setButtonInactive(Activity ac, int ac_button){
		Button button = (Button)ac.findViewById(ac_button);
		button.setTextColor(ac.getResources().getColor(R.color.active_color));
		button.setBackgroundDrawable(ac.getResources().getDrawable(R.drawable.border_corners));
	}

	/**
	 * Resets the drawer rows that are not selected and then acts on position: 2 to 6 open Main,
	 * Projects, TimeSheet, TextInfo and Settings, and 7 logs out. Other values only reset the
	 * rows. The activity must implement drawerInterface for the cast in each case to succeed.
	 */
	public static void goToDrawerItem(final Activity ac, int position, int last_position, final ListView listView){


		Context nav = listView.getContext();

		// Position 1 skips the reset entirely. Otherwise row index i matches position i+1. For
		// example, position 3 leaves row 2 untouched and resets every other row.
		if(position != 1){
			for (int i = 0, isize = listView.getChildCount(); i < isize; i++) {

				LinearLayout linearLayout = (LinearLayout)listView.getChildAt(i);
				ImageView imageView = (ImageView) linearLayout.getChildAt(0);
				TextView textView = (TextView) linearLayout.getChildAt(1);

				if (position - 1 != i) {

					// Each row index maps to its plain icon. Row 1 shows the alternate icon while
					// a time entry runs, and row 0 has no icon case.
					switch (i) {

						case 1:
							if (SuiteApplication.getSuiteApplication().suite.currentTime == null) imageView.setImageDrawable(nav.getResources().getDrawable(R.drawable.ic1));
							else imageView.setImageDrawable(nav.getResources().getDrawable(R.drawable.ic1_1));
							break;
						case 2:
							imageView.setImageDrawable(nav.getResources().getDrawable(R.drawable.ic2));
							break;
						case 3:
							imageView.setImageDrawable(nav.getResources().getDrawable(R.drawable.ic3));
							break;
						case 4:
							imageView.setImageDrawable(nav.getResources().getDrawable(R.drawable.ic6));
							break;
						case 5:
							imageView.setImageDrawable(nav.getResources().getDrawable(R.drawable.ic4));
							break;
						case 6:
							imageView.setImageDrawable(nav.getResources().getDrawable(R.drawable.ic5));
							break;
					}

					//иземяем свет
					if (i != 0) {
						textView.setTextColor(nav.getResources().getColor(R.color.inactive_tab));
						textView.setBackgroundColor(nav.getResources().getColor(R.color.main_bg));
						imageView.setBackgroundColor(nav.getResources().getColor(R.color.main_bg));
						linearLayout.setBackgroundColor(nav.getResources().getColor(R.color.main_bg));
					}
				}

			}

		}

		final Intent intent;

		switch( position ){
			case 2:
				intent = new Intent(ac, MainActivity.class);
				((drawerInterface)ac).closeDrawer();
				// new Handler() binds to the calling thread's Looper, so this must be called on a
				// thread that has one, such as the UI thread. The activity starts 300 ms after the
				// drawer was asked to close.
				Handler handler = new Handler();
				Runnable r=new Runnable() {
					public void run() {
						ac.startActivity(intent);
						ac.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
					}
				};
				handler.postDelayed(r, 300);
				break;

			case 3:
				intent = new Intent(ac, ProjectsActivity.class);
                ((drawerInterface) ac).closeDrawer();
                handler = new Handler();
                r = new Runnable() {
                    public void run() {
                        ac.startActivity(intent);
                        ac.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                    }
                };
                handler.postDelayed(r, 300);
                break;

            case 4:
                intent = new Intent(ac, TimeSheetActivity.class);
                ((drawerInterface) ac).closeDrawer();
                handler = new Handler();
                r = new Runnable() {
                    public void run() {
                        ac.startActivity(intent);
                        ac.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                    }
                };
                handler.postDelayed(r, 300);
                break;

            case 5:
                intent = new Intent(ac, TextInfoActivity.class);
                ((drawerInterface) ac).closeDrawer();
                handler = new Handler();
                r = new Runnable() {
                    public void run() {
                        ac.startActivity(intent);
                        ac.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                    }
                };
                handler.postDelayed(r, 300);
                break;

            case 6:
                ((drawerInterface) ac).closeDrawer();
                intent = new Intent(ac, SettingsActivity.class);
                handler = new Handler();
                r = new Runnable() {
                    public void run() {
                        ac.startActivity(intent);
                        ac.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                    }
                };
                handler.postDelayed(r, 300);
                break;

            // Logout saves the current user's login as last_login and blanks the stored login and
            // password at once. The teardown and the switch to LoginActivity run 300 ms later.
            case 7:
                ((drawerInterface) ac).closeDrawer();
				// запоминаем логин последнего пользователя
				SharedPreferences settings_last_login = PreferenceManager.getDefaultSharedPreferences(ac);
				SharedPreferences.Editor editor_last_login = settings_last_login.edit();
				editor_last_login.putString("last_login", SuiteApplication.getSuiteApplication().suite.user.getLogin());
				// commit() writes synchronously before returning, so the values are stored before
				// the delayed teardown runs.
				editor_last_login.commit();

                //очищаем данные для входа
                UIHelper.saveLogin(ac, "", "");

                handler = new Handler();
                r = new Runnable() {

                    @Override
                    public void run() {
                        //заглушаем сервис
                        final Intent intent = new Intent(ac, MyUpdateService.class);
                        // Cancelling requires a PendingIntent equal to the one the alarm was set
                        // with (same component, request code 0), otherwise the repeating update
                        // alarm keeps firing.
                        final PendingIntent pintent = PendingIntent.getService(ac, 0, intent, 0);
                        AlarmManager alarm = (AlarmManager)ac.getSystemService(Activity.ALARM_SERVICE);
                        alarm.cancel(pintent);

                        //заглушаем нотификации
                        int mNotificationId = 1;

                        NotificationManager mNotifyMgr = (NotificationManager)ac.getSystemService(Activity.NOTIFICATION_SERVICE);
                        // Notification id 1 is cancelled here; this must match the id under which
                        // the notification was posted.
                        mNotifyMgr.cancel(mNotificationId);

                        //закрываем всё
                        ac.finish();

                        //открываем login activity
                        Intent loginIntent = new Intent(ac, LoginActivity.class);
                        ac.startActivity(loginIntent);
                        ac.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

						// The token is cleared and the service re-initialised only after
						// LoginActivity has been started. Any exception from these calls is
						// swallowed so logout still completes.
						SuiteService suite = SuiteApplication.getSuiteApplication().suite;

                        //сбрасываем токен и сервис
                        try {
                            suite.unsetToken();
                            suite.reInit();
                        } catch (Exception e) {}

                    }
                };
                handler.postDelayed(r, 300);

                break;

        }

    }

    /**
     * Stores both values under "login" and "pass"; logout calls this with empty strings to clear
     * them.
     */
    public static void saveLogin(Activity ac, String login, String password){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ac);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("login", login);
        editor.putString("pass", password);
        editor.commit();
    }

    /**
     * Writes every field of the running time entry so that loadCurrentTime can rebuild it after a
     * restart.
     */
    public static void saveCurrentTime(Context ac, Time currentTime){

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ac);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("current_task_comment", currentTime.getComment());
        editor.putString("current_task_geodata", currentTime.getGeodata());
        editor.putLong("current_task_start_date", currentTime.getStartdate());
        editor.putLong("current_task_end_date", currentTime.getEnddate());
        editor.putLong("current_task_project_id", currentTime.getProjectId());
        editor.putLong("current_task_task_id", currentTime.getTaskId());
        editor.commit();

    }

    /**
     * Writes "" and -1 instead of removing the keys; loadCurrentTime treats a project id of -1 as
     * "no running entry".
     */
    public static void deleteCurrentTime(Context ac){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ac);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("current_task_comment", "");
        editor.putString("current_task_geodata", "");
        editor.putLong("current_task_start_date", -1);
        editor.putLong("current_task_end_date", -1);
        editor.putLong("current_task_project_id", -1);
        editor.putLong("current_task_task_id", -1);

        editor.commit();

    }

    /**
     * Returns null when no entry is stored, since the project id then defaults to or was set to
     * -1. Otherwise it builds a Time from the stored comment, start date, project and task ids and
     * then sets the geodata. For example, right after deleteCurrentTime this returns null.
     */
    public static Time loadCurrentTime(Context ac, User user) throws TimeException {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ac);

        String current_task_comment = settings.getString("current_task_comment", "");
        String current_task_geodata = settings.getString("current_task_geodata", "");
        Long current_task_start_date = settings.getLong("current_task_start_date", -1);
        Long current_task_end_date = settings.getLong("current_task_end_date", -1);
        Long current_task_project_id = settings.getLong("current_task_project_id", -1);
        Long current_task_task_id = settings.getLong("current_task_task_id", -1);

        Time currentTask = null;

        // The boxed Long is unboxed for this comparison, so it compares values and not references.
        if(current_task_project_id != -1)
        {
            currentTask = new Time(user, "", current_task_comment, current_task_start_date, current_task_project_id,
                    current_task_task_id);

            currentTask.setGeodata(current_task_geodata);
        }

        return currentTask;
    }
}

/*
 * Shows recorded times for one day, month or year, chosen by three tabs, back and forward arrows,
 * a date picker and a navigation drawer. The shown period is always periodStartSeconds moved by
 * timeShift units of mode. Online it is fetched in an AsyncTask; offline it is read synchronously
 * from the suite, and both paths usually end in setDataOnAdapters. In month and year mode the list
 * drills in from projects to a project's days to one day's times, tracked by navigationDepth,
 * which onBackPressed walks back up. The tabs are only built once the suite has stopped loading
 * clients and projects.
 */
package de.jallavex.suite;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import de.jallavex.suite.day.Day;
import de.jallavex.suite.day.DayArrayAdapter;
import de.jallavex.suite.interfaces.deleteTimeInterface;
import de.jallavex.suite.interfaces.drawerInterface;
import de.jallavex.suite.project.Project;
import de.jallavex.suite.project.ProjectArrayAdapter;
import de.jallavex.suite.service.SuiteException;
import de.jallavex.suite.service.SuiteService;
import de.jallavex.suite.time.Time;
import de.jallavex.suite.time.TimeArrayAdapter;
import de.jallavex.suite.ui.DateDialog;
import de.jallavex.suite.ui.DateHelper;
import de.jallavex.suite.ui.DrawerAdapter;
import de.jallavex.suite.ui.UIHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class TimeSheetActivity extends BaseActivity implements deleteTimeInterface, DateDialog, drawerInterface {

	private static final String _TAG = "CDT TimeSheetActivity";
	private static final String TAB_1="tab_day";
	private static final String TAB_2="tab_month";
	private static final String TAB_3="tab_year";
	/**
	 * Never assigned in this class, so taps on projects and days always drill in within this list
	 * instead of opening DaysListActivity or DayActivity.
	 */
	private static boolean NEW_ACTIVITY_MODE = false;

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private String[] mLeftMenuTitles;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * 0 is the top-level list (projects in month or year mode, times in day mode), 1 is the days
	 * of one project, and 2 is the times of one day.
	 */
	private int navigationDepth = 0;
	/** The times of the shown period, as last handed to setDataOnAdapters. */
	private List<Time> shownTimes = new ArrayList<Time>();

	protected SuiteApplication sapp = null;
	protected SuiteService suite = null;

	private TimespanMode mode = TimespanMode.MONTH;
	/**
	 * Unix seconds of the start of the period the current tab was opened on. Arrows change
	 * timeShift, not this value.
	 */
	private long periodStartSeconds = 0;
	/**
	 * How many units of mode (days, months or years) to move from periodStartSeconds. Each tab
	 * click and onSetDate reset it to 0.
	 */
	private int timeShift = 0;
	ProgressDialog pd = null;
	/**
	 * The running fetch task, kept so onPause can cancel it. onPostExecute sets it back to null.
	 */
	AsyncTask<?, ?, ?> at = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_sheet);

		sapp = SuiteApplication.getSuiteApplication();
		suite = sapp.suite;

		initDrawer();

		// A reload is only started when the suite asks for one and neither clients nor projects
		// are still loading, so two loads never overlap.
		if( suite.reloadData == true && suite.loadingClients != true && suite.loadingProjects != true ) {
			suite.reLoadData(this);
		}

		if( suite.loadingClients != true && suite.loadingProjects != true ) {
			prepareTabs();
		}else{
			showLoadingDialog();
			// Polls every 500 ms off the UI thread until both loads finish, then builds the tabs
			// on the UI thread, because views may only be touched there.
			new Thread() {
				public void run() {
					while( suite.loadingClients == true || suite.loadingProjects == true) {
						try {
							sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					runOnUiThread(new Runnable(){
						public void run(){
							cancelLoadingDialog();
							prepareTabs();
						}
					});
				}
			}.start();
		}
	}

	public void prepareTabs(){
		Log.d(_TAG, "prepareTabs");

		TextView title = (TextView) findViewById(R.id.title);
		// Shows the current month at first. The day tab click at the end of this method replaces
		// it with today's date.
		periodStartSeconds = DateHelper.getFirstDayofMonth();
		title.setText(DateHelper.unixTimeToMontYear(periodStartSeconds));
		setClickListeners();

		TabHost tabs = (TabHost) findViewById(R.id.tabhost);
		tabs.setup();

		TabHost.TabSpec spec = tabs.newTabSpec(TAB_1);
		spec.setContent(R.id.tab1);
		spec.setIndicator(getResources().getString(R.string.day));
		tabs.addTab(spec);

		spec = tabs.newTabSpec(TAB_2);
		spec.setContent(R.id.tab2);
		spec.setIndicator(getResources().getString(R.string.month));
		tabs.addTab(spec);

		spec = tabs.newTabSpec(TAB_3);
		spec.setContent(R.id.tab2);
		spec.setIndicator(getResources().getString(R.string.year));
		tabs.addTab(spec);

		// Each tab handler resets timeShift to 0, sets the mode and the start of the matching
		// period, and reloads. The loading dialog it opens is closed by setDataOnAdapters or by
		// the error path in trySetData.
		OnClickListener dayTabOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				tabs.setCurrentTab(0);
				showLoadingDialog();
				timeShift = 0;
				mode = TimespanMode.DAY;
				periodStartSeconds = DateHelper.getToday();
				setTitle();
				trySetData();
			}
		};

		OnClickListener monthTabOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				tabs.setCurrentTab(1);
				showLoadingDialog();
				timeShift = 0;
				mode = TimespanMode.MONTH;
				periodStartSeconds = DateHelper.getFirstDayofMonth();
				setTitle();
				trySetData();
			}
		};

		OnClickListener yearTabOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(_TAG, "TabHost: child 2: onClick");
				tabs.setCurrentTab(2);
				showLoadingDialog();
				timeShift = 0;
				mode = TimespanMode.YEAR;
				periodStartSeconds = DateHelper.getFirstDayofYear();
				setTitle();
				trySetData();
			}
		};

		// These click listeners replace the tab widget's own switching, so each handler must call
		// setCurrentTab itself.
		tabs.getTabWidget().getChildAt(2).setOnClickListener(yearTabOnClickListener);
		tabs.getTabWidget().getChildAt(1).setOnClickListener(monthTabOnClickListener);
		tabs.getTabWidget().getChildAt(0).setOnClickListener(dayTabOnClickListener);


		// Children whose title view is missing are left unstyled.
		for(int i=0;i<tabs.getTabWidget().getChildCount();i++)
		{
			TextView tv = (TextView) tabs.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			if(tv!=null){
				tv.setTextColor(getResources().getColor(R.color.active_color));
				tv.setTextSize(getResources().getDimension(R.dimen.tabs_size));
				tv.setTextAppearance(this, android.R.attr.textAppearanceLarge);
				tabs.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tabs_selector);
			}
		}

		// start on the day tab
		dayTabOnClickListener.onClick(null);
	}

	/**
	 * Wires the list for a list of times: a tap opens the time in CreateTimeActivity, and a long
	 * press asks for confirmation before deleting it.
	 */
	public void setClickListeners(){
		Log.d(_TAG, "setClickListeners");

		final ListView times = (ListView)findViewById(R.id.content_list);

		times.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, final long id) {
				// The cast needs a TimeArrayAdapter on the list, so this is only installed right
				// after one is set (day mode at depth 0, and depth 2).
				TimeArrayAdapter adapter = (TimeArrayAdapter) times.getAdapter();
				final Time time = adapter.getItem(position);
				Intent intent = new Intent(TimeSheetActivity.this, CreateTimeActivity.class);
				intent.putExtra("time_id", time.getId());
				startActivity(intent);
				overridePendingTransition( R.anim.slide_in_right,R.anim.slide_out_right );
			}
		});
		
		times.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, final View view,
					final int position, final long id) {

				TimeArrayAdapter adapter = (TimeArrayAdapter) times.getAdapter();
				final Time time = adapter.getItem(position);

				AlertDialog.Builder builder = new AlertDialog.Builder(TimeSheetActivity.this);
				builder.setMessage(R.string.time_delete_sure)
				.setTitle(R.string.time_delete);

				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User clicked OK button
						try {
							// The activity implements deleteTimeInterface and is passed along. Its
							// deleteTimeCallback reruns onResume to reload the list, and any
							// failure is shown as an error message.
							suite.deleteTimeById(TimeSheetActivity.this, time.getId());
						} catch (Exception e) {
							UIHelper.showError(TimeSheetActivity.this, e.getMessage()); 
						}
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User cancelled the dialog
					}
				});

				AlertDialog dialog = builder.create();
				dialog.show();

				return true;
			}
		});
	}

	/**
	 * For the month view: If clicked on a project. 
	 */
	public void setClickListenersProject(){
		Log.d(_TAG, "setClickListenersProject");

		final ListView times = (ListView)findViewById(R.id.content_list);

		// A tap on a project groups that project's times of the shown period (offline the suite
		// holds all times) into days by formatted date, sorts them and stores them in the suite.
		// Back navigation and onResume reuse that stored list.
		times.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, final long id) {

				ProjectArrayAdapter adapter = (ProjectArrayAdapter) times.getAdapter();
				final Project project = adapter.getItem(position);
				if (NEW_ACTIVITY_MODE) {

					Intent intent = new Intent(TimeSheetActivity.this, DaysListActivity.class);
					intent.putExtra("project_id", project.getId());
					startActivity(intent);
					overridePendingTransition( R.anim.slide_in_right,R.anim.slide_out_right );
				} 
				else { //handle in the same page

					if( project != null ){
						navigationDepth = 1;

						ArrayList<Day> days = new ArrayList<Day>();
						// Example: two times of project 7 on the same date, lasting 5400 s and
						// 1830 s, give one Day with 90 + 30 = 120 report minutes and both times.
						// Integer division drops the spare 30 seconds.
						for (Time t : suite.isOffline() ? shownTimes : suite.times ) {
							Boolean added = false;
							for (Day d : days ) {

								if (d.getDayDate().equals(DateHelper.unixTimeToDate(t.getStartdate())) && t.getProjectId() == project.getId()) {
									added = true;
									d.incReportMinutes(t.getPeriod()/60);
									d.times.add(t);
									break;
								}
							}
							if (!added && t.getProjectId() == project.getId() ){
								// A new Day takes its date from the first matching time it finds,
								// and its rate and id from the tapped project.
								Day d = new Day(t.getStartdate(), project.getRate(), project.getId());
								d.incReportMinutes(t.getPeriod()/60);
								d.times.add(t);
								days.add(d);
							}
						}

						// DayComparator reads times.get(0). Every Day built here holds at least
						// one time, so that read is always possible.
						Collections.sort(days, new DayComparator());
						times.setAdapter(new DayArrayAdapter(TimeSheetActivity.this, R.layout.default_item, days, DayArrayAdapter.MAIN_TYPE));
						// Kept in the suite so that onBackPressed from depth 2 and onResume can
						// rebuild the day list without regrouping.
						suite.setDays(days);
						setClickListenersDay();
					}
				}
			}
		});

		// Long presses are consumed and do nothing at this level.
		times.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, final View view,
					final int position, final long id) {
				return true;
			}
		});
	}


	/**
	 * Wires the list for a project's days: a tap shows that day's times at depth 2 and switches to
	 * the time listeners, so those times can be edited or deleted.
	 */
	public void setClickListenersDay(){
		Log.d(_TAG, "setClickListenersDay");

		final ListView times = (ListView)findViewById(R.id.content_list);

		times.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, final long id) {
				DayArrayAdapter adapter = (DayArrayAdapter) times.getAdapter();
				final Day day = adapter.getItem(position);


				if (NEW_ACTIVITY_MODE) {
					Intent intent = new Intent(TimeSheetActivity.this, DayActivity.class);
					intent.putExtra("day_pos", position);
					startActivity(intent);
					overridePendingTransition( R.anim.slide_in_right,R.anim.slide_out_right );
				}
				else {
					if (day != null) {
						navigationDepth = 2;
						for (Time t : day.times) {
							if (t == null) {
								day.times.remove(t);
							}
						}
						// The adapter shares day.times. onResume refills that same list in place,
						// so notifyDataSetChanged is enough to refresh this view.
						times.setAdapter(new TimeArrayAdapter(TimeSheetActivity.this, R.layout.time_item, day.times, TimeArrayAdapter.DAY_TYPE)); 
						setClickListeners();
					}
				}

			}
		});

		times.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, final View view,
					final int position, final long id) {
				return true;
			}
		});
	}


	/**
	 * Click handler for both arrows: the view with id back steps back one unit of the current
	 * mode, and any other view steps forward. In DAY mode one tap moves one day; in YEAR mode it
	 * moves one year. Offline the data is set synchronously; online a fetch runs in the
	 * background. Either way navigationDepth returns to 0.
	 */
	public void addOrSubMonth(View view){
		Log.d(_TAG, "addOrSubMonth");

		if (view.getId() == R.id.back) {
			timeShift--;
		} else {
			timeShift++;
		}

		setTitle();

		long secondsUnixTime = getCurrentlyVisitedTime();

		if( suite.isOffline() ) {
			try {
				setDataByStartDate(secondsUnixTime);
			} catch (SuiteException e) {
				UIHelper.showError(this, e);
			}
		}else{
			showLoadingDialog();
			setDataByDays(secondsUnixTime);
		}

	}

	/**
	 * Formats the shown period by mode: month and year in MONTH mode, the full date in DAY mode,
	 * and the year alone in YEAR mode.
	 */
	public void setTitle(){
		long secondsUnixTime = getCurrentlyVisitedTime();

		TextView title = (TextView) findViewById(R.id.title);

		if (mode == TimespanMode.MONTH) {
			title.setText(DateHelper.unixTimeToMontYear(secondsUnixTime));
		}
		if (mode == TimespanMode.DAY) {
			title.setText(DateHelper.unixTimeToDate(secondsUnixTime));
		}
		if (mode == TimespanMode.YEAR) {
			title.setText(DateHelper.unixTimeToYear(secondsUnixTime));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.time_sheet, menu);
		return true;
	}

	@Override
	public void onResume() {
		Log.d(_TAG, "onResume");

		super.onResume();

		sapp = SuiteApplication.getSuiteApplication();
		suite = sapp.suite;

		// While the suite is still loading, nothing happens here, because the polling thread from
		// onCreate builds the tabs once loading ends.
		if( suite.loadingClients != true && suite.loadingProjects != true ) {

			setTitle();
			long secondsUnixTime = getCurrentlyVisitedTime();

			// Offline, the period is always reread from the suite, which also drops any drilled-in
			// level back to depth 0.
			if( suite.isOffline() ) {
				try {
					setDataByStartDate(secondsUnixTime);
				} catch (SuiteException e) {
					UIHelper.showError(this, e);
				}
			}else if((mode == TimespanMode.MONTH || mode == TimespanMode.YEAR) && navigationDepth != 0) {

				// For a drilled-in project, the suite's days are rebuilt from suite.times with no
				// new fetch. The early return keeps the current depth and list. At the top level
				// the period is fetched again below, as in the day view.
				if(navigationDepth == 1 || navigationDepth == 2){

					// MONTH OR YEAR AND A PROJECT SELECTED. UPDATE THE DAY STATISTICS FOR THE SELECTED MONTH/YEAR

					// clear all old times
					for (Day d1 : suite.getDays ()) {
						// Clearing the existing Day objects instead of creating new ones keeps the
						// lists that adapters already hold valid for notifyDataSetChanged.
						d1.times.clear();
						d1.setReportMinutes(0);
					}

					// complete rebuild
					for(Time t : suite.times){
						Boolean added = false;
						Project project = null;

						for (Day d1 : suite.getDays ()){

							// When no day matches, project is left holding the project of the last
							// day scanned. A new Day is therefore only added for times of that
							// project, and nothing is added when the suite holds no days.
							project = suite.getProjectById(d1.getProjectId());

							if(d1.getDayDate().equals(DateHelper.unixTimeToDate(t.getStartdate())) && t.getProjectId() == d1.getProjectId()){ 

								added = true;
								d1.incReportMinutes(t.getPeriod()/60);
								d1.times.add(t);
								break;
							}

						}

						// Day entry missing in suite, add a new one
						if(!added && project != null && t.getProjectId() == project.getId() ){

							Day d = new Day(t.getStartdate(), project.getRate(), project.getId());
							d.incReportMinutes(t.getPeriod()/60);
							d.times.add(t);
							List<Day> days = suite.getDays();
							days.add(d);
							suite.setDays(days);
						}
					}

					// remove days without entries
					List<Day> days = suite.getDays();
					// Removing through the iterator lets days be dropped while the list is being
					// walked.
					Iterator<Day> iterator = days.iterator();
					while (iterator.hasNext()) {
						Day s = iterator.next();

						if (s.times.size() == 0) {
							iterator.remove();
						}
					}

					// Sorting only after empty days are removed matters, because DayComparator
					// reads the first time of each day.
					Collections.sort(days, new DayComparator());

					suite.setDays(days);

					// update UI: the day list at depth 1, one day's times at depth 2
					ListView times = (ListView) findViewById(R.id.content_list);
					ArrayAdapter<?> timeArrayAdapter = (ArrayAdapter<?>) times.getAdapter();
					timeArrayAdapter.notifyDataSetChanged();

					// When nothing is left to show at this level, the view steps back up one
					// level.
					if (timeArrayAdapter.getCount() == 0)
						onBackPressed();
					return;
				}

			}else{
				showLoadingDialog();
				ListView times = (ListView) findViewById(R.id.content_list);
				// An empty adapter clears the old rows while the new period loads in the
				// background.
				times.setAdapter(new ProjectArrayAdapter(this, R.layout.project_item, Collections.emptyList(), ProjectArrayAdapter.MAIN_TYPE));
				long intervalEndUnixTime = addTimeByMode(secondsUnixTime, mode);
				getTimesByDays(secondsUnixTime, intervalEndUnixTime);
			}
		}
	}

	@Override
	protected void onPause() {
		// Cancelling the fetch stops its result from being applied to a paused activity. When no
		// fetch is running, at is null and the exception is swallowed.
		try{

			at.cancel(true);
			at = null;
		}catch( NullPointerException e){

		}

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Closes any open loading dialog so it does not outlive the activity's window.
		cancelLoadingDialog();

		super.onDestroy();
	}

	/**
	 * Every loaded period passes through here. It resets the list to depth 0, totals the minutes
	 * of each project, and shows projects in month or year mode or the raw times in day mode.
	 */
	public void setDataOnAdapters( List<Time> stimes ) {
		Log.d(_TAG, "setDataOnAdapters");

		final ListView times = (ListView)findViewById(R.id.content_list);
		navigationDepth = 0;

		try {
			// for each day or month we have a project box; the day list's project headers read the
			// same minutes
			ArrayList<Project> projs = new ArrayList<Project>();
			// Kept so that, offline, a tap on a project can group the times of this period without
			// reading the suite again.
			shownTimes = stimes;

			for (Time t : stimes ){
				Project p = t.getProject();
				if (p != null) {
					// Example: two times of project P lasting 3600 s and 1800 s. P is reset to 0
					// the first time it is seen, then reaches 60 + 30 = 90 minutes. The contains
					// check relies on Project equality, so two equal Project instances are counted
					// once.
					if(!(projs.contains(p))){  // reset the minutes only when the project is added the first time
						projs.add(p);
						p.setReportMinutes(0);
					}
					// Times without a project are left out of the project list, but in day mode
					// they still appear in the time list.
					p.incReportMinutes(t.getPeriod() / 60);
				}
				else {
					// log cases with missing projects
					Log.d("DBG", "project is NULL;  projectId: " + t.getProjectId() + "  name: " + t.getName() + "  type: " + t.getType());
				}
			}

			if(mode == TimespanMode.MONTH || mode == TimespanMode.YEAR){ 
				times.setAdapter(new ProjectArrayAdapter(TimeSheetActivity.this, R.layout.project_item, projs, ProjectArrayAdapter.PERIOD_TYPE));
				setClickListenersProject();
			}else if(mode == TimespanMode.DAY ){
				times.setAdapter(new TimeArrayAdapter(TimeSheetActivity.this, R.layout.time_item, stimes, TimeArrayAdapter.MAIN_TYPE));
				setClickListeners();
			}
		} catch (Exception e) {
			Log.d("DBG", "TimeSheetActivity: setData: ex: " + e + ", with message: " + e.getMessage());
			Crashlytics.logException(e);
			UIHelper.showError(this, e);
		}
		// Runs on success and on failure, so the loading dialog opened by the caller is always
		// closed.
		cancelLoadingDialog();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Keeps the drawer toggle's icon state matched to the new configuration.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		// Handle your other action bar items...

		switch (item.getItemId()) {
		// Opens a date picker preset to the shown period, or to now when that time is 0. The
		// activity implements DateDialog, whose onSetDate receives the chosen date.
		case R.id.menu_date:
			TextView title = (TextView) findViewById(R.id.title);
			long sDate = getCurrentlyVisitedTime();
			if (sDate == 0) {
				sDate = DateHelper.getCurrentUnixTime();
			}
			DateHelper.showDatePicker(this, title, sDate);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	/**
	 * Fills the drawer from the left_menu string array. A tap passes the item's position, shifted
	 * by one, to UIHelper.goToDrawerItem.
	 */
	public void initDrawer(){
		mLeftMenuTitles = getResources().getStringArray(R.array.left_menu);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		// Set the adapter for the list view - use the Adapter
		ArrayList<String> als = new ArrayList<String>();
		for (String s : mLeftMenuTitles) {
			als.add(s);
		}
		mDrawerList.setAdapter(new DrawerAdapter(this, als, 3));
		// Set the list's click listener
		mDrawerList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				UIHelper.goToDrawerItem(TimeSheetActivity.this, position + 1, 4, (ListView) parent);
			}
		});

		// ActionBarDrawerToggle ties together the the proper interactions
		// between the sliding drawer and the action bar app icon
		mDrawerToggle = new ActionBarDrawerToggle(
				this,                    			  /* host Activity */
				mDrawerLayout,           			  /* DrawerLayout object */
				R.drawable.ic_drawer,   			  /* nav drawer icon to replace 'Up' caret */
				R.string.drawer_open,     			  /* "open drawer" description */
				R.string.drawer_close     			  /* "close drawer" description */
				) {

			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {

			}

			/** Called when a drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView) {

			}
		};
		// Set the drawer toggle as the DrawerListener
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// Lets the app icon open and close the drawer through mDrawerToggle in
		// onOptionsItemSelected.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
	}


	@Override
	public void deleteTimeCallback(long timeId) {
		// After a delete, onResume reloads or rebuilds the current list, so the removed time
		// disappears.
		onResume();
	}

	@Override
	public void updateTimeCallback(long timeId) {
	}

	@Override
	public void onSetDate(int day, int month, int year, View view) {
		// With timeShift at 0, getCurrentlyVisitedTime returns exactly the chosen day's start, so
		// the title and the fetch both use that day.
		timeShift = 0;
		mode = TimespanMode.DAY;
		periodStartSeconds = DateHelper.dateToUnixTime(DateHelper.dayMonthYearToDate(day, month, year));

		// day selected via calendar
		setTitle();

		long beginningUnixTime = periodStartSeconds;  // switching to another day
		long endingUnixTime = DateHelper.unixTimeAddOneDay(beginningUnixTime);  //one day

		if (suite.isOffline()) {
			// Offline, the list is filled directly rather than through setDataOnAdapters, so
			// shownTimes and navigationDepth keep their previous values.
			ListView times = (ListView) findViewById(R.id.content_list);
			try {
				List<Time> timesList = suite.getTimesByStartDate(beginningUnixTime, endingUnixTime);
				times.setAdapter(new TimeArrayAdapter(TimeSheetActivity.this, R.layout.time_item, timesList, TimeArrayAdapter.MAIN_TYPE));
				setClickListeners();
			} catch (SuiteException e) {
				UIHelper.showError(this, e);
				return;
			}
		} else {
			showLoadingDialog();
			getTimesByDays(beginningUnixTime, endingUnixTime);
		}
		TabHost tabs = (TabHost) findViewById(R.id.tabhost);
		// Only selects the day tab. The tab click handlers are not triggered, so no second load
		// starts.
		tabs.setCurrentTabByTag(TAB_1);
	}

	@Override
	public void closeDrawer() {
		mDrawerLayout.closeDrawers();
		// Rebuilds the drawer list after closing it.
		initDrawer();
	}


	@Override
	public void onBackPressed() {
		Log.d(_TAG, "onBackPressed");

		final ListView times = (ListView) findViewById(R.id.content_list);

		// Day mode and the top level of month or year mode leave the activity through the default
		// back behaviour.
		if(mode != TimespanMode.MONTH && mode != TimespanMode.YEAR){
			super.onBackPressed();
		}else{
			switch( navigationDepth ){
				case 0:
					super.onBackPressed();
					break;

				case 1:
					// go to project overview
					try {
						navigationDepth = 0;

						// setData
						long beginningUnixTime = getCurrentlyVisitedTime();

						showLoadingDialog();

						if( suite.isOffline() ) {
							// Offline, the project list is rebuilt synchronously. Online, the end
							// is computed the same way addTimeByMode does for MONTH and YEAR, and
							// the result arrives later through setDataOnAdapters.
							long endingUnixTime = addTimeByMode(beginningUnixTime, mode);
							setDataOnAdapters(suite.getTimesByStartDate(beginningUnixTime, endingUnixTime));
						} else {
							long endingUnixTime;

							if (mode == TimespanMode.YEAR) {
								endingUnixTime = DateHelper.unixTimeAddOneYear(beginningUnixTime);
							} else {
								endingUnixTime = DateHelper.unixTimeAddOneMonth(beginningUnixTime);
							}

							getTimesByDays(beginningUnixTime, endingUnixTime);
						}

					} catch (Exception e) {
						UIHelper.showError(this, e);
					}
					// Set at once so taps still hit project listeners while the online fetch is
					// pending. setDataOnAdapters sets them again when the data arrives.
					setClickListenersProject();
					break;

				case 2:
					// go to day overview
					navigationDepth = 1;
					// Shows the day list stored by the project tap or rebuilt by onResume, with no
					// new grouping.
					times.setAdapter(new DayArrayAdapter(this, R.layout.default_item, suite.getDays(), DayArrayAdapter.MAIN_TYPE));
					setClickListenersDay();
					break;
			}
		}
	}

	/**
	 * Orders days newest first by the start of each day's first time. Example: with first starts
	 * 2000 and 1000, compare returns -1, so the day at 2000 comes first. Each day must hold at
	 * least one time.
	 */
	class DayComparator implements Comparator<Day> {
		@Override
		public int compare(Day o1, Day o2) {

			return (o1.times.get(0).getStartdate() < o2.times.get(0).getStartdate() ? 1 : (o1.times.get(0).getStartdate() > o2.times.get(0).getStartdate() ? -1 : 0));
		}
	}

	private void getTimesByDays(long beginningUnixTime, long endingUnixTime) {
		// The bounds are passed to the suite as strings formatted by
		// DateHelper.unixTimeToyyyyMMdd.
		final String formattedBeginningTime = DateHelper.unixTimeToyyyyMMdd(beginningUnixTime);
		final String formattedEndingTime = DateHelper.unixTimeToyyyyMMdd(endingUnixTime);

		// The suite call runs on a background thread and the result is applied on the UI thread. A
		// cancelled task skips onPostExecute, as AsyncTask specifies.
		at = new AsyncTask<Void, Void, List<Time>>() {
			@Override
			protected List<Time> doInBackground(Void... params) {
				return suite.getTimesByDays(formattedBeginningTime, formattedEndingTime);
			}

			@Override
			protected void onPostExecute( List<Time> result ){
				setDataOnAdapters( result );
				at = null;
			}
		}.execute((Void) null);
	}


	/**
	 * Offline counterpart of setDataByDays: reads the period from the suite synchronously and
	 * passes a SuiteException on to the caller.
	 */
	private void setDataByStartDate(long secondsUnixTime) throws SuiteException {

		long intervalEnd = 0;

		switch( mode ) {
			case DAY:
				intervalEnd = DateHelper.unixTimeAddOneDay(secondsUnixTime);
				break;

			case MONTH:
				intervalEnd = DateHelper.unixTimeAddOneMonth(secondsUnixTime);
				break;

			case YEAR:
				intervalEnd = DateHelper.unixTimeAddOneYear(secondsUnixTime);
				break;
		}

		List<Time> listOfTimesToShow = suite.getTimesByStartDate(secondsUnixTime, intervalEnd);
		setDataOnAdapters(listOfTimesToShow);
	}

	private void setDataByDays(long secondsUnixTime) {
		long intervalEnd = addTimeByMode(secondsUnixTime, mode);
		getTimesByDays(secondsUnixTime, intervalEnd);
	}

	/**
	 * Returns the end of the period that starts at secondsUnixTime: one day, one month or one year
	 * later, depending on mode.
	 */
	private static long addTimeByMode(long secondsUnixTime, TimespanMode mode) {
		long intervalEnd = 0;

		switch( mode ) {
			case DAY:
				intervalEnd = DateHelper.unixTimeAddOneDay(secondsUnixTime);
				break;

			case MONTH:
				intervalEnd = DateHelper.unixTimeAddOneMonth(secondsUnixTime);
				break;

			case YEAR:
				intervalEnd = DateHelper.unixTimeAddOneYear(secondsUnixTime);
				break;
		}

		return intervalEnd;
	}

	private void trySetData() {
		long secondsUnixTime = getCurrentlyVisitedTime();

		if( suite.isOffline() ) {
			try {
				setDataByStartDate(secondsUnixTime);
			} catch (SuiteException e) {
				// Only the error path closes the dialog here, because on success setDataOnAdapters
				// closes it, either now or when the fetch finishes.
				cancelLoadingDialog();
				UIHelper.showError(this, e.getMessage());
			}
		} else {
			setDataByDays(secondsUnixTime);
		}
	}

	/**
	 * Moves the period start by timeShift units of the mode, using the default time zone. Example:
	 * in MONTH mode with the first of a month and timeShift -2, the result is the first of the
	 * month two months earlier. Calendar handles month lengths and rolling over into another year.
	 */
	private long getCurrentlyVisitedTime() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis( periodStartSeconds * 1000 );
		cal.add(mode.asCalendarField(), timeShift);

		return cal.getTimeInMillis() / 1000;
	}

	/**
	 * Each mode names the Calendar field that getCurrentlyVisitedTime adds timeShift to.
	 */
	enum TimespanMode {
		DAY, MONTH, YEAR;

		int asCalendarField() {
			switch( this ) {
				case DAY:
					return Calendar.DAY_OF_YEAR;
				case MONTH:
					return Calendar.MONTH;
				case YEAR:
					return Calendar.YEAR;
				// Reached only if a constant is added without a matching case.
				default:
					throw new RuntimeException("Missing case for: " + name());
			}
		}
	}

}

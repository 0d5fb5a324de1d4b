/*
 * Runs the main time-tracking screen, which has three tabs: a live timer, manual start and end
 * entry, and manual duration entry. onCreate gets the SuiteService held by the application object,
 * restores any time already running, builds the tabs and drawer, and registers for push messages.
 * TimerClick and SaveManual call the suite and show a loading dialog; the suite answers through
 * timerStarted, timerStopped and addTimeCallback, which update the form and dismiss that dialog.
 * The fields mode, project, task, currentTime, start_time, end_time and current_date hold the form
 * state that all handlers share. A java.util.Timer refreshes the elapsed-time text once a second
 * while a time runs.
 */
package de.jallavex.suite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import de.jallavex.suite.api.ApiException;
import de.jallavex.suite.client.ClientException;
import de.jallavex.suite.interfaces.addTimeInterface;
import de.jallavex.suite.interfaces.drawerInterface;
import de.jallavex.suite.interfaces.timerInterface;
import de.jallavex.suite.project.Project;
import de.jallavex.suite.project.ProjectException;
import de.jallavex.suite.service.SuiteException;
import de.jallavex.suite.service.SuiteService;
import de.jallavex.suite.task.Task;
import de.jallavex.suite.time.DBTime;
import de.jallavex.suite.time.Time;
import de.jallavex.suite.time.TimeException;
import de.jallavex.suite.ui.DateDialog;
import de.jallavex.suite.ui.DateHelper;
import de.jallavex.suite.ui.DrawerAdapter;
import de.jallavex.suite.ui.UIHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class MainActivity extends BaseActivity implements DateDialog,addTimeInterface,drawerInterface,timerInterface {

    public final static String EXTRA_MESSAGE = "message";
    private static final String _TAG = "CDT Main Activity";
    /**
     * Set to this activity in onResume and back to null in onPause, so it refers to the activity
     * while it is in the foreground.
     */
    public static MainActivity mThis = null;
    GoogleCloudMessaging gcm;
    Context context;

    /**
     * Passed to gcm.register in registerInBackground.
     */
    String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Key of the registration id in the private GCM preferences file that getGCMPreferences
     * returns.
     */
    public final static String PROPERTY_REG_ID = "registration_id";
    /**
     * The versionCode saved next to the id; getRegistrationId discards a stored id whose saved
     * version differs from the running one.
     */
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Request code given to the Play Services error dialog in checkPlayServices.
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    static final String TAG = "GCMDemo";

    TextView mDisplay;

    AtomicInteger msgId = new AtomicInteger();
    SharedPreferences prefs;
    String regid;
    /**
     * Each mode matches one tab: tag1 is TIMER_MODE, tag2 is MANUAL_MODE (start and end), and tag3
     * is MANUAL_MODE2 (duration).
     */
    public static final int TIMER_MODE=1;
    public static final int MANUAL_MODE=2;
    public static final int MANUAL_MODE2=3;
    private int mode=TIMER_MODE;
    /**
     * The project and task for the next time entry. A null task is sent as task id 0.
     */
    private Project project=null;
    private Task task=null;

	/**
	 * Mirrors the boolean "tasks" preference. onResume reads it again and redraws the fields when
	 * it has changed.
	 */
	private boolean tasksEnabled=false;
	
    protected SuiteApplication sapp = null;
    protected SuiteService suite = null;
    /**
     * The running time shown on screen, or null when no timer runs. The timer thread can also set
     * it, in updateTimerText.
     */
    private Time currentTime = null;
    /**
     * start_time and end_time are offsets added to current_date in SaveManual, in the same unit.
     * -1 means unset; in duration mode they are 1 and 1+duration.
     */
    private long start_time=-1;
    private long end_time=-1;
    /**
     * The chosen day as a Unix time. Manual modes take it from the formatted date string, while
     * enableTimerMode sets it to the current moment.
     */
    private long current_date=-1;
    private AQuery aq=null;
    /**
     * Using one fixed id lets createNotification replace the same ongoing notification, and lets
     * removeNotification and onCreate cancel it.
     */
    private static final int NOTIFICATION_ID = 1;

	private DrawerLayout mDrawerLayout;

	private ListView mDrawerList;

	private ActionBarDrawerToggle mDrawerToggle;

	private String[] mLeftMenuTitles;
	
    private String tempComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        TextView tv;
        TextView dt;
        
        // The suite comes from the application object and may be null, so every use below checks
        // it first.
        this.sapp = SuiteApplication.getSuiteApplication();
        this.suite = sapp.suite;
        // Clients and projects load only while the suite's reloadData flag is false.
        if (suite != null && !suite.reloadData){
	        suite.loadClients(this);
	        suite.loadProjects(this);
        }
        
        NotificationManager mNotifyMgr = 
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears a timer notification left from before. setCurrentTime below posts it again if a
        // time is still running.
        mNotifyMgr.cancel(NOTIFICATION_ID);
        
        aq = new AQuery(this);
        EditText pr_e = (EditText) findViewById(R.id.project_name);
        
        // SelectProject ignores this click in timer mode. There the project is chosen through
        // TimerClick instead.
        pr_e.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               SelectProject(v);
            }
        });  
        
        TabHost tabs=(TabHost)findViewById(R.id.tabhost);
        // setup() must run before addTab when the TabHost is found by id rather than hosted by a
        // TabActivity.
        tabs.setup();

        TabHost.TabSpec spec=tabs.newTabSpec("tag1");

        spec.setContent(R.id.tab1);
        spec.setIndicator(getResources().getString(R.string.main_tab_live));
        tabs.addTab(spec);

        spec=tabs.newTabSpec("tag2");
        spec.setContent(R.id.tab2);
        spec.setIndicator(getResources().getString(R.string.main_tab_se));
        tabs.addTab(spec);

        spec=tabs.newTabSpec("tag3");
        spec.setContent(R.id.tab3);
        spec.setIndicator(getResources().getString(R.string.main_tab_dur));
        tabs.addTab(spec);

        // Each enable method also selects its own tab. TabHost ignores a request for the tab
        // already shown, so this listener does not call itself again.
        tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() { 
            public void onTabChanged(String tabId) { 
                if(tabId.equals("tag1")) 
                    enableTimerMode();
                if(tabId.equals("tag2")) 
                	enableManualMode();
                if(tabId.equals("tag3")) 
                	enableManualMode2();
            } 
        });
            
        for (int i=0;i<tabs.getTabWidget().getChildCount();i++) { 
            tv=(TextView)tabs.getTabWidget().getChildAt(i).findViewById(android.R.id.title); //for Tab Title
            // The null check skips any indicator view that has no title TextView.
            if (tv!=null) {
	            tv.setTextColor(getResources().getColor(R.color.active_color));
	            tv.setTextSize(getResources().getDimension(R.dimen.tabs_size));
	            	 tv.setTextAppearance(this, android.R.attr.textAppearanceLarge);
	            tabs.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tabs_selector);
            }
        }
        
        // Starts on the live tab. The saved sapp.mainAcMode may switch to a manual tab further
        // down.
        tabs.setCurrentTabByTag("tag1"); 

        dt=(TextView)findViewById(R.id.project_date);
        dt.setText(DateHelper.getCurrentDate());
        dt.setTextColor(getResources().getColor(R.color.border));
        // The calendar icon stays hidden in timer mode. DateProject opens the picker only in the
        // manual modes.
        aq.id(R.id.project_date_img).visibility(View.GONE);
        
        current_date=DateHelper.dateToUnixTime(DateHelper.getCurrentDate());
        
        // Restores the project and task of a time the suite already has running. A task id of 0
        // means the time has no task.
        if (this.suite != null) {
        	if (this.suite.currentTime != null)
        		try {
        			setProject(this.suite.currentTime.getProject() );        		
        			if (this.suite.currentTime.getTaskId() != 0)
        				setTask(this.suite.currentTime.getTask());
				} catch (Exception e) {
					UIHelper.showError(this, e);
				}
        }
        if (this.suite != null)
            setCurrentTime(this.suite.currentTime);
        
        tasksEnabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("tasks", false);
        final EditText comment = (EditText) findViewById(R.id.task_comment);
        // The comment field cannot take focus, so it cannot be typed into directly. Its text is
        // set by code, for example by the EditComment dialog.
        comment.setFocusable(false);
        comment.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
                // Text changes reach the running time only in timer mode. They change the local
                // object and are not sent to the suite here.
                if(currentTime != null && mode == TIMER_MODE )
                	currentTime.setComment(comment.getText().toString());				
			}
        	
        });        
        
        initDrawer();
        // Restores the tab that was active before the activity was recreated, since each enable
        // method stores its mode in sapp.mainAcMode.
        if(	sapp.mainAcMode ==MANUAL_MODE)
        	enableManualMode();
        else if (sapp.mainAcMode ==MANUAL_MODE2)
        	enableManualMode2();
        
        this.context = getApplicationContext();
        // checkPlayServices may show a dialog or finish the activity. If it passes, a stored
        // registration id is handed to the suite as its token; otherwise a new id is requested in
        // the background.
        if(checkPlayServices()){
        	gcm = GoogleCloudMessaging.getInstance(this);
        	regid = getRegistrationId(context);
        	if(regid.isEmpty()){
        		registerInBackground();
        	}else{
        		if(suite != null)
        			suite.setToken(regid);
        	}
        }else{
        	Log.i(TAG, "No valid Google Play Services APK found.");
        }
        
    }
    
    
    /**
     * Posts an ongoing, non-cancelable notification with a chronometer counting from the start of
     * currentTime. It needs a non-null currentTime, which setCurrentTime ensures before calling
     * it.
     */
    public void createNotification(){
    	
        // The text names the project if it has a name, otherwise the task, otherwise it stays
        // empty.
        String notifText="";
        if (project != null && !project.getName().isEmpty())
        	notifText = this.getString(R.string.notification_content, project.getName());
        else if (task != null && !task.getName().isEmpty())
        	notifText = this.getString(R.string.notification_content, task.getName());

        // setWhen expects milliseconds while the start date is in seconds, so a start of 1000
        // becomes 1000000.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
        		.setSmallIcon(R.drawable.ic1_1)
                .setContentTitle(this.getString(R.string.notification_title))
                .setContentText(notifText)
                .setAutoCancel(false)
                .setOngoing(true)
                .setUsesChronometer(true)
                .setOnlyAlertOnce(true)
                .setWhen(currentTime.getStartdate()*1000);
        
        Intent resultIntent = new Intent(this, LoadingActivity.class);
        // Tapping the notification opens LoadingActivity. FLAG_UPDATE_CURRENT reuses the existing
        // PendingIntent with this intent's extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        
        NotificationManager mNotifyMgr =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(NOTIFICATION_ID, mBuilder.build());
    	
    }
    
    public void removeNotification(){

        NotificationManager mNotifyMgr =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.cancel(NOTIFICATION_ID);
    	
    }
    
    /**
     * The task row appears only when tasks are enabled. After the shared fields, the input row
     * that belongs to the current mode is shown.
     */
    public void showFields(){
    	if(tasksEnabled)
    		aq.id(R.id.task_cont).visibility(View.VISIBLE);
    	aq.id(R.id.project_select_cont).visibility(View.VISIBLE);
    	aq.id(R.id.task_comment).visibility(View.VISIBLE);
    	aq.id(R.id.project_select_cont).visibility(View.VISIBLE);
    	
    	if(mode == TIMER_MODE)
    		aq.id(R.id.timer_text).visibility(View.VISIBLE);
    	if(mode == MANUAL_MODE)
			aq.id(R.id.s_e_input).visibility(View.VISIBLE);
    	if(mode == MANUAL_MODE2)
			aq.id(R.id.dur_input).visibility(View.VISIBLE);
    }

	/**
	 * Hides the project, task and comment fields, then one input row chosen by mode.
	 */
	public void hideFields() {
		
		aq.id(R.id.task_cont).visibility(View.GONE);
    	aq.id(R.id.project_select_cont).visibility(View.GONE);
    	aq.id(R.id.task_comment).visibility(View.GONE);
    	aq.id(R.id.project_select_cont).visibility(View.GONE);
    	
    	if(mode == TIMER_MODE)
			aq.id(R.id.s_e_input).visibility(View.GONE);
    	if(mode == MANUAL_MODE)
			aq.id(R.id.s_e_input).visibility(View.GONE);
    	if(mode == MANUAL_MODE2)
			aq.id(R.id.dur_input).visibility(View.GONE);
    	
	}
	
	/**
	 * Called from the Timer thread once a second. When currentTime is null it adopts the suite's
	 * running time, and it returns quietly when there is none.
	 */
	public void updateTimerText(){
		// One read of each field, since a stop on the UI thread may clear them during this tick.
		Time shown = currentTime;
		if(shown == null){
			shown = suite.currentTime;
			if(shown == null)
				return;
			else
				currentTime = shown;
		}
		
		// Elapsed seconds since the start. For example, a start at 100 and a current time of 3761
		// give 3661, which is one hour, one minute and one second.
		final long period = DateHelper.getCurrentUnixTime() - shown.getStartdate();
		// Views may only be changed on the UI thread, so the text update is posted there with the
		// period already computed.
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				TextView tv = (TextView) findViewById(R.id.timer_text);
				tv.setText(DateHelper.periodToHms(period));
			}
			
		});
	}
	
	/**
	 * Both are non-null only between startTimer and stopTimer.
	 */
	Timer timer = null;
	TimerTask timerTask = null;
	
	public void startTimer(){
		// The timer == null check keeps repeated calls from onResume, setCurrentTime and
		// timerStarted from scheduling a second ticker.
		if(currentTime != null && timer == null){
			timer = new Timer();
			timerTask = new TimerTask() {
				@Override
				public void run() {
					updateTimerText();
				}			
			};
			// Zero delay draws the elapsed time at once, then again every 1000 ms.
			timer.schedule(timerTask, 0, 1000); 
		}
	}
	
	public void stopTimer(){
		// Does nothing when no timer is scheduled. Setting timer to null lets a later startTimer
		// create a new one.
		if(timer != null){
			timer.cancel();
			timer.purge();
			timer=null;
			timerTask.cancel();
			timerTask = null;
		}
	}
	
	/**
	 * Opens a dialog pre-filled with the current comment. Its Done button writes the text back to
	 * the comment field and, if a time runs, to that time as well.
	 */
	public void EditComment(View view) {

	    AlertDialog.Builder alert = new AlertDialog.Builder(this);

	    alert.setTitle(getResources().getString(R.string.comment_only));

	    final EditText input = new EditText(this);
	    final EditText comment = (EditText) findViewById(R.id.task_comment);
	    input.setText(comment.getText().toString());
	    ScrollView sv = new ScrollView(this);
	    sv.addView(input);
	    alert.setView(sv);

	    alert.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int whichButton) {
	    	String commentText = input.getText().toString();
	        comment.setText(commentText);
	        // With no running time, the text is only kept in the view and in tempComment.
	        if(currentTime == null){
	        	tempComment = commentText;
	        	InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
	        }
	        else{

                // The comment is first stored on the time and saved locally through
                // UIHelper.saveCurrentTime, then sent to the suite.
                currentTime.setComment(commentText);
                UIHelper.saveCurrentTime(MainActivity.this, currentTime);

                // updateTimer runs in an AsyncTask off the UI thread. Its SuiteException or
                // ApiException is logged to Crashlytics and passed to UIHelper.showError.
                new AsyncTask<String, Void, Void>(){
        			@Override
        			protected Void doInBackground(String... params){
        					String comment = params[0];
        					try {
        						suite.updateTimer(MainActivity.this,comment);
        					} catch (SuiteException e) {
        						Crashlytics.logException(e);
        						UIHelper.showError(MainActivity.this, e);
        					} catch (ApiException e) {
        						Crashlytics.logException(e);
        						UIHelper.showError(MainActivity.this, e);
        					}
        					
        					return null;
        			}
        	    }.execute(currentTime.getComment());
	            
	            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
	        }
	    }
	    });
	    
	    alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
	        }
	        });
	    
	    
	    alert.show();
	    // Forces the soft keyboard open so the dialog's field can be typed in at once. Each button
	    // hides it again.
	    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.toggleSoftInput (InputMethodManager.SHOW_FORCED, 1);
	    
	}
	
    /**
     * In the manual tabs this opens the project list with request code 1. onActivityResult then
     * sets the project and clears the task.
     */
    public void SelectProject(View view) {
    	
    	if (mode==TIMER_MODE)
    		return;
    	if (currentTime == null || mode==MANUAL_MODE||mode==MANUAL_MODE2){
	    	Intent intent = new Intent(this, ProjectListActivity.class);
	    	intent.putExtra("fromTimerClick", true);
	    	startActivityForResult(intent,1);
	    	overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    	}else{
    		UIHelper.showError(this, getResources().getString(R.string.please_stop_the_timer));
    	}	
    }    
    
    /**
     * Tasks are listed per project, so a project must be chosen first. The result comes back as
     * request code 3.
     */
    public void SelectTask(View view) {
    	
    	if (mode==TIMER_MODE)
    		return;
    	
    	if (project == null){
    		UIHelper.showError(this, getResources().getString(R.string.select_project));
    	}
    	else{
	   	    Intent intent = new Intent(this, TaskListActivity.class);
	   	    intent.putExtra("project_id", this.project.getId());
	   	    startActivityForResult(intent,3);
	    	overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    	}
            
    }
    
    /**
     * Same as SelectTask but without the mode check. onActivityResult calls it in timer mode after
     * a project is picked, and the task result then starts the timer.
     */
    public void SelectTaskTimerMode(View view) {
		if (project == null){
			UIHelper.showError(this, getResources().getString(R.string.select_project));
		}
		else{
   	    Intent intent = new Intent(this, TaskListActivity.class);
   	    intent.putExtra("project_id", this.project.getId());
   	    startActivityForResult(intent,3);
	    	overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		}
    }
    
    /**
     * Passes the current start and end as hour and minute extras to the dialog. The chosen values
     * return as request code 2.
     */
    public void SelectStartEnd(View view) {
		Intent intent = new Intent(this, StartEndDialogActivity.class);

    	intent.putExtra("e_hour", (int)DateHelper.periodToHours(end_time));
    	intent.putExtra("e_minute", (int)DateHelper.periodToMinutes(end_time));
    	intent.putExtra("s_hour", (int)DateHelper.periodToHours(start_time));
    	intent.putExtra("s_minute", (int)DateHelper.periodToMinutes(start_time));
    	
    	startActivityForResult(intent,2);
    }
    
    public void SelectDuration(View view){
		Intent intent = new Intent(this, DurationDialogActivity.class);

    	// The current duration is end_time minus start_time; after setDuration, 5401 minus 1 gives
    	// back 5400. The result returns as request code 4.
    	intent.putExtra("hour", (int)DateHelper.periodToHours(end_time-start_time));
    	intent.putExtra("minute", (int)DateHelper.periodToMinutes(end_time-start_time));
    	startActivityForResult(intent,4);
    }
    
    /**
     * Clears the form, then refills it from the suite's running time if there is one, or hides the
     * fields if not. After that it shows the start and stop control, hides the manual inputs and
     * the Done button, and greys the date.
     */
    public void enableTimerMode(){
    	
    	setProject(null);
    	setTask(null);
        EditText et = (EditText) findViewById(R.id.task_comment);
        et.setText("");
        current_date=DateHelper.getCurrentUnixTime();
        
        if (suite.currentTime != null){
        	try {
        		setProject(suite.currentTime.getProject() );
        		if (tasksEnabled && suite.currentTime.getTaskId() != 0)
        			setTask(suite.currentTime.getTask() );
			} catch (Exception e) {
				UIHelper.showError(this, e);
			}
	        setCurrentTime(suite.currentTime);
        }
        else
            hideFields();
    	
    	// The mode is stored in sapp as well, so onCreate can restore it.
    	mode=TIMER_MODE;
    	sapp.mainAcMode=TIMER_MODE;
    	RelativeLayout tm = (RelativeLayout) findViewById(R.id.stop_start);
    	LinearLayout se = (LinearLayout) findViewById(R.id.s_e_input);
    	LinearLayout dur = (LinearLayout) findViewById(R.id.dur_input);
    	Button b = (Button) findViewById(R.id.manual_done);
    	
		b.setVisibility(View.GONE);
    	tm.setVisibility(View.VISIBLE);
    	se.setVisibility(View.GONE);
    	dur.setVisibility(View.GONE);

        LinearLayout date_cont = (LinearLayout) findViewById(R.id.date_cont);
    	date_cont.setBackgroundDrawable(null);
    	
    	TextView dt=(TextView)findViewById(R.id.project_date);
    	dt.setText(DateHelper.getCurrentDate());
    	dt.setTextColor(getResources().getColor(R.color.border));
        aq.id(R.id.project_date_img).visibility(View.GONE);
    	
    	TabHost tabs=(TabHost)findViewById(R.id.tabhost); 
    	tabs.setCurrentTab(0);

    }
    
    /**
     * This and enableManualMode2 clear project, task, times and comment. current_date becomes the
     * start of today. The mode is also kept in the application object so onCreate can restore it.
     */
    public void enableManualMode(){ 
    	mode=MANUAL_MODE;
    	sapp.mainAcMode=MANUAL_MODE;
    	setProject(null);
    	setTask(null);
    	// setStartEnd(0,0) resets both offsets to -1 and restores the start and end label.
    	setStartEnd(0,0);
    	showFields();
    	start_time=-1;
    	end_time=-1;
    	TextView dt=(TextView)findViewById(R.id.project_date);
    	dt.setText(DateHelper.getCurrentDate());
    	current_date=DateHelper.dateToUnixTime(DateHelper.getCurrentDate());
    	dt.setTextColor(getResources().getColor(android.R.color.black));
        // Shows the calendar icon, since DateProject opens the picker only in manual modes.
        aq.id(R.id.project_date_img).visibility(View.VISIBLE);
        
        EditText et = (EditText) findViewById(R.id.task_comment);
    	et.setText("");
    	
    	// Both manual tabs share start_time and end_time, so the other tab's label is reset too.
    	TextView durtxt = (TextView) findViewById(R.id.duration);
    	durtxt.setText(getString(R.string.duration));
    	
      	RelativeLayout tm = (RelativeLayout) findViewById(R.id.stop_start);
	    Button b = (Button) findViewById(R.id.manual_done);
	    LinearLayout dur = (LinearLayout) findViewById(R.id.dur_input);
	    
    	b.setVisibility(View.VISIBLE);
    	tm.setVisibility(View.GONE);
    	dur.setVisibility(View.GONE);
    	
    	LinearLayout date_cont = (LinearLayout) findViewById(R.id.date_cont);
    	date_cont.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_top_white));
    	
    	TabHost tabs=(TabHost)findViewById(R.id.tabhost); 
    	// Index 1 is tag2. Selecting it again does not fire the tab listener.
    	tabs.setCurrentTab(1);

    }
    
    /**
     * Mirrors enableManualMode for the duration tab. It hides the start and end row instead of the
     * duration row and selects index 2, tag3.
     */
    public void enableManualMode2(){ 
    	mode=MANUAL_MODE2;
    	sapp.mainAcMode=MANUAL_MODE2;
    	setProject(null);
    	setTask(null);
    	setStartEnd(0,0);
    	showFields();
    	start_time=-1;
    	end_time=-1;
    	TextView dt=(TextView)findViewById(R.id.project_date);
    	dt.setText(DateHelper.getCurrentDate());
    	current_date=DateHelper.dateToUnixTime(DateHelper.getCurrentDate());
    	dt.setTextColor(getResources().getColor(android.R.color.black));
        aq.id(R.id.project_date_img).visibility(View.VISIBLE);
        
        EditText et = (EditText) findViewById(R.id.task_comment);
    	et.setText("");
    	
    	TextView setxt = (TextView) findViewById(R.id.start_end);
    	setxt.setText(getString(R.string.start_end));
    	
      	RelativeLayout tm = (RelativeLayout) findViewById(R.id.stop_start);
	    Button b = (Button) findViewById(R.id.manual_done);
	    LinearLayout se = (LinearLayout) findViewById(R.id.s_e_input);
	    
    	b.setVisibility(View.VISIBLE);
    	tm.setVisibility(View.GONE);
    	se.setVisibility(View.GONE);
    	
    	LinearLayout date_cont = (LinearLayout) findViewById(R.id.date_cont);
    	date_cont.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_top_white));
    	
    	TabHost tabs=(TabHost)findViewById(R.id.tabhost); 
    	tabs.setCurrentTab(2);

    }
    
    /**
     * The date picker starts at current_date. The chosen date comes back through onSetDate.
     */
    public void DateProject(View view) {
    	if (mode == MANUAL_MODE||mode == MANUAL_MODE2){
    		DateHelper.showDatePicker(this, view, current_date);
    	}
    }    
    
	/**
	 * A null argument only clears the field; timerStopped resets the view. A non-null time is
	 * stored first, because createNotification and startTimer read currentTime.
	 */
	public void setCurrentTime(Time newTime) { 
		
		currentTime = newTime;
		if(currentTime!=null)
		{
			ImageView iv = (ImageView)findViewById(R.id.timer_img);
	        iv.setImageDrawable(getResources().getDrawable(R.drawable.stop));
		    TextView tv = (TextView) findViewById(R.id.timer_text);
		    tv.setTextColor(getResources().getColor(R.color.active_tab));
	        aq.id(R.id.timer_text2).visibility(View.GONE);
	        
	        EditText et = (EditText) findViewById(R.id.task_comment);
	        et.setText(currentTime.getComment());
	        
	        showFields();
	        
            createNotification();
            startTimer();
		}
	}

    /**
     * With no project, the user is sent to pick one (request 1), and onActivityResult calls back
     * here. Otherwise the call starts a new time at the current Unix time or stops the running
     * one. A task id of 0 means "no task". The loading dialog is dismissed in timerStarted or
     * timerStopped, or here with an error when the suite refuses the call.
     */
    public void TimerClick(View view){
    	
    	// Without a project the flow first picks one, and onActivityResult calls back here. With a
    	// project, a null currentTime starts a timer and a running one stops it.
    	if(project != null){
    		if(currentTime == null){
    		    EditText et = (EditText) findViewById(R.id.task_comment);
				long task_id = 0;
				try {
					if (task != null) task_id = task.getId();
					showLoadingDialog();
					// Starts at the current Unix time with the comment from the field. The result
					// arrives later through timerStarted.
					suite.startTimer(this,"",et.getText().toString(),DateHelper.getCurrentUnixTime(),this.project.getId(),task_id);
				} catch (TimeException e) {
					e.printStackTrace();
					cancelLoadingDialog();
					UIHelper.showError(this, e);
				} catch (SuiteException e) {
					e.printStackTrace();
					cancelLoadingDialog();
					UIHelper.showError(this, e);
				}
    		}else{
    			try {
    				EditText et = (EditText) findViewById(R.id.task_comment);
    				// Copies the field's last text into the suite's time before stopping, so the
    				// comment sent with the stop is current.
    				suite.currentTime.setComment(et.getText().toString());
    				showLoadingDialog();
					suite.stopTimer(this);
				} catch (TimeException e) {
					e.printStackTrace();
					cancelLoadingDialog();
					UIHelper.showError(this, e);
				} catch (SuiteException e) {
					e.printStackTrace();
					cancelLoadingDialog();
					UIHelper.showError(this, e);
				}
    		}
    	}else{
	    	Intent intent = new Intent(this, ProjectListActivity.class);
	    	intent.putExtra("fromTimerClick", true);
	    	startActivityForResult(intent,1);
	    	overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    	}
    }
    
    
    /**
     * Checks that a start and end or a duration is set, then that a project is chosen, and a task
     * if tasks are enabled. Each failed check shows a message and sends nothing.
     */
    public void SaveManual(View view){
    
    	if(start_time == -1 || end_time == -1){
			if (mode == MANUAL_MODE)
				UIHelper.showError(this, getResources().getString(R.string.please_select_start_end));
			else if (mode == MANUAL_MODE2)
				UIHelper.showError(this, getResources().getString(R.string.please_select_duration));
    			return;
    	}
    	
    	if (project == null){
    		UIHelper.showError(this, getResources().getString(R.string.select_project));
    	}
    	else if(tasksEnabled && task == null){
    		UIHelper.showError(this, getResources().getString(R.string.select_task_pls));
    	}
    	else{
	        EditText et = (EditText) findViewById(R.id.task_comment);
			long task_id = 0;
			try {
				if (task != null) task_id = task.getId();
				showLoadingDialog();
				// Absolute times are current_date plus the offsets. For example, current_date
				// 1000000 with 3600 and 7200 gives 1003600 to 1007200, and a duration of 1800
				// gives current_date+1 to current_date+1801. The result arrives through
				// addTimeCallback.
				suite.addTime(this,this.mode,"",et.getText().toString(),"",current_date+start_time,current_date+end_time,DBTime.NO_TASK,DBTime.STOPPED,this.project.getId(),task_id);
			} catch (TimeException e) {
				e.printStackTrace();
				cancelLoadingDialog();
				UIHelper.showError(this, e);
			} 
    	}
    }

    /**
     * Request codes: 1 for a project, 3 for a task, 2 for start and end, and 4 for a duration.
     * Other results are ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data){

    	if (requestCode==1)
 		   if(resultCode==RESULT_OK){
 		       // A missing project_id extra looks up id 0.
 		       setProject(this.suite.getProjectById(data.getLongExtra("project_id", 0)));
 		       // In timer mode, picking a project continues the start flow: to the task list if
 		       // tasks are enabled, otherwise straight to TimerClick.
 		       if(mode == TIMER_MODE){
 			       if(tasksEnabled)
 			    	   SelectTaskTimerMode(findViewById(R.id.task_cont));
 			       else
 			    	   TimerClick(findViewById(R.id.timer_img));
 		       }else
 		    	   setTask(null);
 		   }
    	if (requestCode==3)
    		if(resultCode==RESULT_OK){
    			// In timer mode, picking a task leads straight to TimerClick, which starts the
    			// timer with this project and task.
    			setTask(this.suite.getTaskById(data.getLongExtra("task_id", 0)));
       		    if(mode == TIMER_MODE){
       		    	TimerClick(findViewById(R.id.timer_img));
       		    }
    		}
    	if (requestCode==2){
			if(resultCode==RESULT_OK){
		    	// Rejects a start at or after the end, for example 9:00 to 8:30. If both extras
		    	// are missing, both default to -1 and are rejected as well.
		    	if(data.getLongExtra("start_time", -1) >= data.getLongExtra("end_time", -1)){
		    		UIHelper.showError(this, getString(R.string.wrong_times));
		    	}else{
		    		setStartEnd(data.getLongExtra("start_time",0),data.getLongExtra("end_time",0));
		    	}
			}
    	}
    	if (requestCode==4){
			if(resultCode==RESULT_OK){
		    	// A missing extra gives -1, which setDuration treats as clearing the duration.
		    	setDuration(data.getLongExtra("duration", -1));
			}
    	}
    }
    
    /**
     * The pair (0,0) is the reset signal: both offsets return to -1 and the label goes back to its
     * placeholder. Any other pair is stored and shown as two times.
     */
    private void setStartEnd(long start, long end){
    	
    	if(start == 0 && end == 0){
        	start_time=-1;
            end_time=-1;
            TextView se = (TextView)findViewById(R.id.start_end);
            se.setText(getString(R.string.start_end));
    	}else{
    		start_time=start;
            end_time=end;
            TextView se = (TextView)findViewById(R.id.start_end);
            se.setText("von "+DateHelper.periodToTime(start_time)+" bis "+DateHelper.periodToTime(end_time));
    	}
    }
    
    /**
     * A duration of -1 or 0 clears the value. Any other duration is stored as start 1 and end
     * 1+duration, so SaveManual's -1 checks pass and end minus start equals the duration: 2700
     * gives 1 and 2701.
     */
    private void setDuration(long duration){
    	if(duration != -1 && duration != 0){
    		start_time=1;
    		end_time=1+duration;
            TextView dur = (TextView)findViewById(R.id.duration);
            dur.setText(DateHelper.periodToTime(duration));
    	}else{
    		start_time=-1;
            end_time=-1;
            TextView dur = (TextView)findViewById(R.id.duration);
            dur.setText(getString(R.string.duration));
    	}
    }
    
    /**
     * A null project clears the name and hides the client line. Otherwise the client shows its
     * firm, or, if the firm is an empty string, its person name fields joined by spaces.
     */
    private void setProject(Project newProject){ 
        
	    project = newProject;
	    if (newProject == null) {
	    	EditText pr_e = (EditText) findViewById(R.id.project_name);
	    	pr_e.setText("");
	        TextView cl = (TextView)findViewById(R.id.project_client);
	        cl.setVisibility(View.GONE);
	        cl.setText("");
	    }
	    else{
	    	EditText pr_e = (EditText) findViewById(R.id.project_name);
	        pr_e.setText(project.getName());
	        TextView cl = (TextView)findViewById(R.id.project_client);
	        cl.setVisibility(View.VISIBLE);
	        try {
	        	if (project.getClient().getFirm().equals("") )
				cl.setText(project.getClient().getPatronymic()+" "+project.getClient().getName()+" "+project.getClient().getSurname());
	        	else 
	        		cl.setText(project.getClient().getFirm());
			} catch (ClientException e) {
				// On a ClientException or ProjectException the client line stays visible and keeps
				// its earlier text.
				e.printStackTrace();
			} catch (ProjectException e) {
				e.printStackTrace();
			}
	    }
    }
    
    /**
     * Keeps the task field and the task name view in step. Null clears both.
     */
    private void setTask(Task newTask){
    	if (newTask == null) {
    	    task = null;
            aq.id(R.id.task_name).text("");
    	} else {
	        this.task = newTask;
            aq.id(R.id.task_name).text(newTask.getName());
    	}
	}    
    

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
 
    
    @Override
    public void onResume(){
    	super.onResume();

		mThis = this;

    	
    	// If the "tasks" preference changed while the activity was hidden, hiding and then showing
    	// the fields applies the new task-row visibility.
    	boolean val = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("tasks", false);
		if(val!=tasksEnabled){
			tasksEnabled=val;
			hideFields();
			showFields();
		}
    	// Picks up a time that the suite started while this activity had none, for example one
    	// started by a push.
    	if (suite != null && currentTime == null && suite.currentTime != null) {
            
	    	if (suite.currentTime != null)
	    		try {
	    			this.setProject(this.suite.currentTime.getProject());
	    			if (this.suite.currentTime.getTaskId()!=0)
	    				this.setTask( this.suite.currentTime.getTask() );
	    			aq.id(R.id.task_comment).text(currentTime.getComment());
	    		}
	    		catch(NullPointerException npe)
	    		{
	    			Log.v(_TAG, "NullPointerException");
	    		}
		        catch(Exception e) {
		            Log.w(_TAG, "exception in 'onResume()': " + e);
		            UIHelper.showError(this, e);
		        }
	    	if (this.suite != null)
	    		setCurrentTime(this.suite.currentTime);
    	}
    	// A time that a push stopped while the activity was in the background is cleared here.
    	else if (suite != null && currentTime != null && suite.currentTime == null)
    		timerStoppedPush();
    	
    	// Restarts the ticker that onStop cancelled.
    	if(currentTime != null)
    		startTimer();

    	// Checks Play Services on every resume, which may show the error dialog or finish the
    	// activity.
    	checkPlayServices();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mThis = null;
    }
    
    public void onStop(){
    	super.onStop();
    	// Stops the per-second ticker while the screen is not visible. The notification's
    	// chronometer keeps counting on its own.
    	if(currentTime != null)
    		stopTimer();
    }

    
	/**
	 * The view passed back is the date container, and its first child shows the date. current_date
	 * is derived from the same formatted date string that the manual modes use.
	 */
	@Override
	public void onSetDate(int day, int month, int year, View view) {

        LinearLayout rl = (LinearLayout)view;
        TextView tv = (TextView)rl.getChildAt(0);
        tv.setText(DateHelper.dayMonthYearToDate(day, month, year));
        
        current_date = DateHelper.dateToUnixTime(DateHelper.dayMonthYearToDate(day, month, year));
        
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
        // The drawer toggle is told about configuration changes so its icon state stays correct.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
          return true;
        }

        return super.onOptionsItemSelected(item);
    }

	/**
	 * Also called after the timer starts or stops and after closeDrawer. Each call rebuilds the
	 * adapter from the string array and installs a new toggle as the drawer listener.
	 */
	public void initDrawer() {
		
		mLeftMenuTitles = getResources().getStringArray(R.array.left_menu);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		
		ArrayList<String> als=new ArrayList<String>();
		for(String s:mLeftMenuTitles)
			als.add(s);
		mDrawerList.setAdapter(new DrawerAdapter(this,als,1));


		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The clicked position is shifted by one before it is passed to
				// UIHelper.goToDrawerItem.
				UIHelper.goToDrawerItem(MainActivity.this, position+1, 2, (ListView)parent);
			}
		});

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close){ 

            /** Called when a drawer has settled in a completely closed state. */ 
            public void onDrawerClosed(View view) { 
            }

            /** Called when a drawer has settled in a completely open state. */ 
            public void onDrawerOpened(View drawerView) { 
            }
        };
		
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        
        mDrawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Scrolls the list to its second row.
        mDrawerList.setSelection(1);
        
        // Lets the action bar's home button open and close the drawer through mDrawerToggle.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
	}

	/**
	 * The suite calls this after a manual time is saved. It resets project, task, times, duration,
	 * date and comment, dismisses the loading dialog and shows the time_done message.
	 */
	@Override
	public void addTimeCallback(long timeId) {
        setProject(null);
        setTask(null);
        setStartEnd(0, 0);
        setDuration(0);
    	EditText et = (EditText) findViewById(R.id.task_comment);
    	TextView dt=(TextView)findViewById(R.id.project_date);
    	dt.setText(DateHelper.getCurrentDate());
    	current_date = DateHelper.dateToUnixTime(DateHelper.getCurrentDate());
    	et.setText("");
		cancelLoadingDialog();
		UIHelper.showError(this, getString(R.string.time_done));
	}

	@Override
	public void closeDrawer() {
        mDrawerLayout.closeDrawers();
        initDrawer();
	}

	/**
	 * The suite calls this after startTimer succeeds. setCurrentTime switches the view to running,
	 * and the loading dialog is dismissed.
	 */
	@Override
	public void timerStarted(Time time) {
		setCurrentTime(time);
        initDrawer();

        aq.id(R.id.timer_text2).visibility(View.GONE);
        cancelLoadingDialog();
	}
	
	/**
	 * Variant for a timer started by a push. The project and task are read from the suite's
	 * running time, because nothing was chosen on this screen.
	 */
	public void timerStartedGCM(Time time){
        if (suite != null && this.suite.currentTime != null)
    			try {
    				setProject(this.suite.currentTime.getProject() );        		
    				if (this.suite.currentTime.getTaskId() != 0)
    					setTask(this.suite.currentTime.getTask());
    			} catch (Exception e) {
    				UIHelper.showError(this, e);
    			}
		setCurrentTime(time);
        initDrawer();

        aq.id(R.id.timer_text2).visibility(View.GONE);
		cancelLoadingDialog();
	}

	@Override
	public void timerUpdated(Time time) {
	}

	/**
	 * The suite calls this after stopTimer succeeds. currentTime is cleared first, then the view
	 * is reset, the notification removed and the ticker stopped.
	 */
	@Override
	public void timerStopped() {

		currentTime=null;
		
		ImageView iv = (ImageView)findViewById(R.id.timer_img);
        iv.setImageDrawable(getResources().getDrawable(R.drawable.play));
        TextView tv = (TextView) findViewById(R.id.timer_text);
        tv.setTextColor(getResources().getColor(R.color.inactive_tab));
        tv.setText(getResources().getString(R.string.zero_timer));
        
        aq.id(R.id.timer_text2).visible();
        
		hideFields();
		removeNotification();
		stopTimer();
		
        setProject(null);
        setTask(null);
        initDrawer();
        EditText et = (EditText) findViewById(R.id.task_comment);
    	et.setText("");
    	cancelLoadingDialog();
		UIHelper.showError(this, getString(R.string.time_done));
	}
	
	/**
	 * Same reset as timerStopped, without dismissing the dialog or showing the message. onResume
	 * uses it when the suite's time ended while the activity was hidden.
	 */
	public void timerStoppedPush() {

		currentTime=null;
		
		ImageView iv = (ImageView)findViewById(R.id.timer_img);
        iv.setImageDrawable(getResources().getDrawable(R.drawable.play));
        TextView tv = (TextView) findViewById(R.id.timer_text);
        tv.setTextColor(getResources().getColor(R.color.inactive_tab));
        tv.setText(getResources().getString(R.string.zero_timer));
        
        aq.id(R.id.timer_text2).visible();
        
		hideFields();
		removeNotification();
		stopTimer();
		
        setProject(null);
        setTask(null);
        initDrawer();
        EditText et = (EditText) findViewById(R.id.task_comment);
    	et.setText("");
	}
	
	
	/**
	 * A recoverable error shows the Play Services dialog, while an unsupported device finishes the
	 * activity. Both cases return false.
	 */
	private boolean checkPlayServices(){
		
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		
		if (resultCode != ConnectionResult.SUCCESS) {
	        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	            GooglePlayServicesUtil.getErrorDialog(resultCode, this,
	                    PLAY_SERVICES_RESOLUTION_REQUEST).show();
	        } else {
	            Log.i("GCM", "This device is not supported.");
	            finish();
	        }
	        return false;
	    }
	    return true;
	}

	/**
	 * Returns an empty string when no id is stored or when it was stored under another
	 * versionCode. onCreate then registers again.
	 */
	private String getRegistrationId(Context context) {
	    final SharedPreferences prefs = getGCMPreferences(context);
	    String registrationId = prefs.getString(PROPERTY_REG_ID, "");
	    if (registrationId.isEmpty()) {
	        Log.i(TAG, "Registration not found.");
	        return "";
	    }
	    // Check if app was updated; if so, it must clear the registration ID
	    // since the existing regID is not guaranteed to work with the new
	    // app version.
	    int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
	    int currentVersion = getAppVersion(context);
	    if (registeredVersion != currentVersion) {
	        Log.i(TAG, "App version changed.");
	        return "";
	    }
	    return registrationId;
	}
	
	/**
	 * A private preferences file named after this class, separate from the default preferences
	 * that hold "tasks".
	 */
	private SharedPreferences getGCMPreferences(Context context) {
	    return getSharedPreferences(MainActivity.class.getSimpleName(),
	            Context.MODE_PRIVATE);
	}

	/**
	 * Reads versionCode from the package manager. NameNotFoundException is wrapped in a
	 * RuntimeException.
	 */
	private static int getAppVersion(Context context) {
	    try {
	        PackageInfo packageInfo = context.getPackageManager()
	                .getPackageInfo(context.getPackageName(), 0);
	        return packageInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	        // should never happen
	        throw new RuntimeException("Could not get package name: " + e);
	    }
	}
	
	/**
	 * gcm.register blocks on the network, so it runs in an AsyncTask. The order is register, hand
	 * the id to the suite, then store it. On an IOException nothing is stored, so the next
	 * onCreate tries again.
	 */
	private void registerInBackground() {
	    new AsyncTask<Void, Void, String>() {
	        @Override
	        protected String doInBackground(Void... params) {
	            String msg = "";
	            try {
	                if (gcm == null) {
	                    gcm = GoogleCloudMessaging.getInstance(context);
	                }
	                regid = gcm.register(SENDER_ID);
	                msg = "Device registered, registration ID=" + regid;

	                sendRegistrationIdToBackend();

	                // Persist the regID - no need to register again.
	                storeRegistrationId(context, regid);
	            } catch (IOException ex) {
	                msg = "Error :" + ex.getMessage();
	            }
	            Log.e("GCM", msg);
	            return msg;
	        }

	        @Override
	        protected void onPostExecute(String msg) {
	        }
	        
	    }.execute(null, null, null);
	}
	
	/**
	 * When the suite is null the token is not sent here. onCreate hands a stored id to the suite
	 * on a later start.
	 */
	private void sendRegistrationIdToBackend(){
		 if(suite != null)
 			suite.setToken(regid);
	}
	
	/**
	 * Stores the id together with the current versionCode. commit() writes synchronously, which is
	 * fine on the background thread that calls it.
	 */
	private void storeRegistrationId(Context context, String regId) {
	    final SharedPreferences prefs = getGCMPreferences(context);
	    int appVersion = getAppVersion(context);
	    Log.i(TAG, "Saving regId on app version " + appVersion);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString(PROPERTY_REG_ID, regId);
	    editor.putInt(PROPERTY_APP_VERSION, appVersion);
	    editor.commit();
	}
	
}

/*
 * Edits one existing time entry, chosen by the "time_id" extra, and saves or deletes it through
 * SuiteService. onCreate loads the entry, records the start of its day in current_date and a
 * snapshot in oldTime, then fills the form. The Select handlers open picker activities under
 * request codes 1 to 4, and onActivityResult writes the picked project, times, task or duration
 * back into time, storing clock times as offsets added to current_date. Saving and deleting go
 * through suite, which reports back through updateTimeCallback and deleteTimeCallback.
 * onBackPressed compares time with oldTime and offers to save unsaved changes.
 */
package de.jallavex.suite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;

import com.androidquery.AQuery;

import de.jallavex.suite.interfaces.deleteTimeInterface;
import de.jallavex.suite.project.Project;
import de.jallavex.suite.service.SuiteService;
import de.jallavex.suite.task.Task;
import de.jallavex.suite.time.BaseTime;
import de.jallavex.suite.time.Time;
import de.jallavex.suite.time.TimeException;
import de.jallavex.suite.ui.DateDialog;
import de.jallavex.suite.ui.DateHelper;
import de.jallavex.suite.ui.UIHelper;

public class CreateTimeActivity extends BaseActivity  implements DateDialog, deleteTimeInterface{

	
	protected SuiteApplication sapp=null;
	protected SuiteService suite=null;
	
	/**
	 * Mirrors the "tasks" preference read in onCreate; with it off, the task row stays hidden even
	 * when the entry has a task.
	 */
	private boolean tasksEnabled = false;
	/**
	 * True only when the entry was loaded with a task while tasks were enabled; saving then
	 * demands a task, and because picking a new project clears the task, the user must choose one
	 * again.
	 */
	private boolean withTask = false;
	/**
	 * Cleared after a successful save or delete, or after the user declines to save, so the next
	 * onBackPressed closes without comparing or asking again.
	 */
	private boolean checkChanges=true;
	/**
	 * The entry being edited, changed in place by the pickers and persisted only when updateTime
	 * is called; stays null if no entry matched the id.
	 */
	private Time time=null;
	/**
	 * Copy of the fields as loaded, used only as the baseline for the change check in
	 * onBackPressed.
	 */
	private Time oldTime=null;
	private AQuery aq=null;
	/**
	 * Start of the entry's day; start/end and duration results are offsets added to it. Stays -1
	 * until an entry is loaded.
	 */
	private long current_date=-1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_time);
		sapp = SuiteApplication.getSuiteApplication();
		suite = sapp.suite;
		aq = new AQuery(this);
		Intent intent=getIntent();
		// A missing extra asks for id 0; the result may be null, and the later steps in onCreate
		// that read the entry are guarded by that.
		time = suite.getTimeById(intent.getLongExtra("time_id", 0));
		if(time!=null){
			// Formatting to a date string and parsing it back drops the time of day, leaving the
			// start of that day.
			current_date=DateHelper.dateToUnixTime(DateHelper.unixTimeToDate(time.getStartdate()));
		}
		
		EditText comment=(EditText) findViewById(R.id.task_comment);
		
		// The comment field is not typed into directly; its text is set through the EditComment
		// dialog.
		comment.setFocusable(false);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		tasksEnabled = settings.getBoolean("tasks", false);
		if(time!=null){
			try {
				// Taken before any edits, so the pickers change only time and never this baseline.
				oldTime=new Time(suite.user,"",time.getComment(),"",time.getStartdate(),time.getEnddate(),BaseTime.NO_TASK,BaseTime.STOPPED,time.getProjectId(),time.getTaskId(),time.getId());
			} catch (TimeException e1) {
				UIHelper.showError(this, e1.getMessage());
				return;
			}
			aq.id(R.id.edDate).text(DateHelper.unixTimeToDate(time.getStartdate()));
			// Only one of the two time layouts stays visible: a duration entry shows its length,
			// any other shows its clock range.
			if(time.isDuration()){
				aq.id(R.id.contStartEnd).visibility(View.GONE);
				aq.id(R.id.edDuration).text( DateHelper.periodToHm(time.getEnddate()-time.getStartdate()));
			}else{
				aq.id(R.id.contDuration).visibility(View.GONE);
				String date=DateHelper.unixTimeToyyyyMMdd(time.getStartdate());
				// Subtracting the start of the day turns both stamps into offsets within that day,
				// the form periodToTime prints.
				long date_time=DateHelper.dateToUnixTimeYYYYMMDD(date);
				aq.id(R.id.edStartEnd).text("von "+DateHelper.periodToTime(time.getStartdate()-date_time)+" bis "+DateHelper.periodToTime(time.getEnddate()-date_time));
			}
			aq.id(R.id.task_comment).text(time.getComment());
			try{
				
				aq.id(R.id.edClient).text(time.getProject().getClient().getFirm());
				aq.id(R.id.edProject).text(time.getProject().getName());
				// The task row is shown only when the entry has a task (id 0 means none) and the
				// tasks preference is on.
				if(time.getTaskId()!=0 && tasksEnabled){
					withTask=true;
					aq.id(R.id.contTask).visible();
					aq.id(R.id.edTask).text(time.getTask().getName());
				}else{
					aq.id(R.id.contTask).visibility(View.GONE);
				}
			}catch (Exception e) {
				UIHelper.showError(this, e.getMessage());
				Log.e("PROJECTID",String.valueOf(time.getProjectId()));
				return;
			}
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.create_time, menu);
		return true;
	}
	
	/**
	 * Seeds the dialog with the field's current text; only the positive button copies the edited
	 * text back, and both buttons hide the keyboard that is forced open right after show().
	 */
	public void EditComment(View v) {
	    AlertDialog.Builder alert = new AlertDialog.Builder(this);
	    alert.setTitle(getResources().getString(R.string.comment_only));
	    final EditText input = new EditText(this);
	    final EditText comment =(EditText)findViewById(R.id.task_comment);
	    input.setText(comment.getText().toString());
	    ScrollView sv=new ScrollView(this);
	    sv.addView(input);
	    alert.setView(sv);

	    alert.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int whichButton) {
	          comment.setText(input.getText().toString());
	        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
	        }
	    });

	    alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
	        }
	    });
	    alert.show();
	    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	public void SelectProject(View v){
		Intent i = new Intent(this, ProjectListActivity.class);
		// Request code 1 is matched in onActivityResult, which sets the project.
		startActivityForResult(i, 1);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}
	
	public void SelectStartEnd(View v){
		Intent i = new Intent(this, StartEndDialogActivity.class);
		if(time!=null){
			String date=DateHelper.unixTimeToyyyyMMdd(time.getStartdate());
			long date_time=DateHelper.dateToUnixTimeYYYYMMDD(date);
			long end_time=time.getEnddate();
			// end_h and end_m are the end's hour and minute within the day; an end exactly at
			// 24:00 is pulled back by 60 below, so the dialog is never handed hour 24.
			long end_h=(int) DateHelper.periodToHours(time.getEnddate()-date_time);
			long end_m=(int) DateHelper.periodToMinutes(time.getEnddate()-date_time);
			Log.e("end_h", String.valueOf(end_h));
			Log.e("end_m", String.valueOf(end_m));
			if(end_h==24 && end_m==0){
				end_time=end_time-60;
			}
			// The dialog gets start and end as hour and minute within the entry's day; with no
			// entry it opens without extras.
			i.putExtra("e_hour", (int) DateHelper.periodToHours(end_time-date_time));
			i.putExtra("e_minute", (int) DateHelper.periodToMinutes(end_time-date_time));
			i.putExtra("s_hour", (int) DateHelper.periodToHours(time.getStartdate()-date_time));
			i.putExtra("s_minute", (int) DateHelper.periodToMinutes(time.getStartdate()-date_time));
		}
		// Request code 2: the result comes back as start_time and end_time offsets.
		startActivityForResult(i, 2);
	}
	
	public void SelectDuration(View v){
		Intent i = new Intent(this, DurationDialogActivity.class);
		if(time!=null){
			// Seeds the dialog with the entry's period split into hours and minutes; the result
			// returns under request code 4.
			i.putExtra("hour", (int) DateHelper.periodToHours(time.getPeriod()));
			i.putExtra("minute", (int) DateHelper.periodToMinutes(time.getPeriod()));
		}
		startActivityForResult(i, 4);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	    case android.R.id.home:		
			onBackPressed();
			if(time==null){
				overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
			}else{
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			}
	    	return true;
		case R.id.menu_done:
			// Saving is refused while the task row is shown but no task is chosen, for example
			// after a project change cleared it.
			if(withTask && time.getTaskId()==0){
				UIHelper.showError(this, getResources().getString(R.string.select_task_pls));
				return true;
			}
			// The comment lives only in the text field until this copy puts it into time.
			time.setComment(aq.id(R.id.task_comment).getText().toString());
			try {
				// The loading dialog stays up until updateTimeCallback closes it; here it is
				// closed only when the call throws.
				showLoadingDialog();
				suite.updateTime(this, time);
			} catch (Exception e) {
				cancelLoadingDialog();
				UIHelper.showError(this, e);
			}
			return true;
		case R.id.menu_delete:
			Delete();
			return true;
		default:
			return super.onOptionsItemSelected(item);
	    }
	}
	
	public void SelectTask(View v){
		// A task list needs a project, so project id 0 stops with an error; the chosen task
		// returns under request code 3.
		if(time.getProjectId()==0){
			UIHelper.showError(this, getResources().getString(R.string.select_project));
		}else{
			Intent i = new Intent(this, TaskListActivity.class);
			i.putExtra("project_id", time.getProjectId());
			startActivityForResult(i, 3);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Request codes match the launchers: 1 project, 2 start/end, 3 task, 4 duration. A result
	    // other than RESULT_OK leaves the entry unchanged.
	    if (requestCode == 1) {
	        if(resultCode == RESULT_OK){
	        	setProject(suite.getProjectById(data.getLongExtra("project_id", 0)));
	        	// The old task belongs to the previous project, so it is cleared.
	        	setTask(null);
	        }
	    }
	    if (requestCode == 2) {
	        if(resultCode == RESULT_OK){
	        	// Missing extras default both values to -1, which compare equal and are rejected
	        	// as well, like any end not after the start.
	        	if(data.getLongExtra("start_time", -1)>=data.getLongExtra("end_time", -1)){
	        		UIHelper.showError(this, getString(R.string.wrong_times));
	        	}else{
	        		setStartEnd(data.getLongExtra("start_time", 0), data.getLongExtra("end_time", 0));
	        	}
	        }
	    }
	    if (requestCode == 3) {
	        if(resultCode == RESULT_OK){
	        	setTask(suite.getTaskById(data.getLongExtra("task_id", 0)));
	        }
	    }
	    if (requestCode == 4) {
	        if(resultCode == RESULT_OK){
	        	// A missing duration extra yields -1.
	        	setDuration(data.getLongExtra("duration", -1));
	        }
	    }
	}
	
	/**
	 * A null task stores id 0, the value the rest of the class reads as no task.
	 */
	private void setTask(Task task){
		if(task==null){
			time.setTaskId(0);
			aq.id(R.id.edTask).text("");
		}else{
			time.setTaskId(task.getId());
			aq.id(R.id.edTask).text(task.getName());
		}
	}
	
	/**
	 * s and e are offsets from current_date as received from the dialog; an exception from either
	 * setter is shown as an error instead of being thrown.
	 */
	private void setStartEnd(long s,long e){
		try {
			time.setStartdate(current_date+s);
			time.setEnddate(current_date+e);
			aq.id(R.id.edDate).text(DateHelper.unixTimeToDate(time.getStartdate()));
			aq.id(R.id.edStartEnd).text("von "+DateHelper.periodToTime(s)+" bis "+DateHelper.periodToTime(e));
		} catch (Exception e1) {
			UIHelper.showError(this, e1.getMessage());
		}
	}
	
	/**
	 * The duration is anchored at the start of the day: a duration d gives start current_date and
	 * end current_date + d, so any earlier clock time is dropped.
	 */
	private void setDuration(long s){
		try {
			time.setStartdate(current_date);
			time.setEnddate(current_date+s);
			aq.id(R.id.edDate).text(DateHelper.unixTimeToDate(time.getStartdate()));
			aq.id(R.id.edDuration).text( DateHelper.periodToHm(time.getEnddate()-time.getStartdate()));
		} catch (Exception e1) {
			UIHelper.showError(this, e1.getMessage());
		}
	}
	
	/**
	 * A null project is ignored; the names shown are read back from the entry after its project id
	 * changes.
	 */
	private void setProject(Project p){
		if(p!=null){
			try {
				time.setProjectId(p.getId());
				aq.id(R.id.edClient).text(time.getProject().getClient().getFirm());
				aq.id(R.id.edProject).text(time.getProject().getName());
			} catch (Exception e) {
				UIHelper.showError(this, e);
			}
		}
	}
	
	public void DateProject(View v){
		// The picker opens on current_date and reports back through onSetDate.
		DateHelper.showDatePicker(this,v,current_date);
	}

	@Override
	public void onSetDate(int day, int month, int year, View v) {
		aq.id(R.id.edDate).text(DateHelper.dayMonthYearToDate(day, month, year));
		current_date=DateHelper.dateToUnixTime(DateHelper.dayMonthYearToDate(day, month, year));
		// date_time is taken from the old start before either setter runs, so start and end move
		// by the same amount and keep their times of day: a 09:00 to 10:00 entry moved to another
		// date stays 09:00 to 10:00.
		String date=DateHelper.unixTimeToyyyyMMdd(time.getStartdate());
		long date_time=DateHelper.dateToUnixTimeYYYYMMDD(date);
		try {
			time.setStartdate(current_date+time.getStartdate()-date_time);
			time.setEnddate(current_date+time.getEnddate()-date_time);
		} catch (TimeException e) {
			UIHelper.showError(this, e);
		}
	}
	
	/**
	 * Deletes only after confirmation; the loading dialog then waits for deleteTimeCallback.
	 */
	public void Delete(){
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage(R.string.time_delete_sure)
	           .setTitle(R.string.time_delete);
	    final CreateTimeActivity activity = this;
	    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
        	try {
   				showLoadingDialog();
				suite.deleteTimeById(activity, time.getId());
			} catch (Exception e) {
				cancelLoadingDialog();
				UIHelper.showError(activity, e.getMessage());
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
	}
	
	@Override
	public void deleteTimeCallback(long deleted) {
		cancelLoadingDialog();
		if(deleted==1){
			checkChanges=false;
			onBackPressed();
		}
	}

	@Override
	public void updateTimeCallback(long updated) {
		cancelLoadingDialog();
		// As with deletion, only 1 counts as success; checkChanges is cleared first so the
		// following onBackPressed leaves without the save prompt.
		if(updated==1){
			checkChanges=false;
			onBackPressed();
		}
	}
	
	@Override
	public void onBackPressed(){
		// The comment is compared from the text field, because it reaches time only when saving.
		if(checkChanges && time!=null){
			if(time.getStartdate()==oldTime.getStartdate() &&
					time.getEnddate()==oldTime.getEnddate() &&
					aq.id(R.id.task_comment).getText().toString().equals(oldTime.getComment()) &&
					time.getProjectId()==oldTime.getProjectId() &&
					time.getTaskId()==oldTime.getTaskId()){
				// time is non-null in this branch, so back ends false and the left slide is used.
				boolean back=true;
				if(time!=null){
					back=false;
				}
				super.onBackPressed();
				if(back){
					overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
				}else{
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				}
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    builder.setMessage(R.string.save_changes)
		            	.setTitle(R.string.save_data);
			    final CreateTimeActivity activity = this;
				builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Yes saves the way menu_done does and leaves only once updateTimeCallback
					// reports success; a missing required task keeps the screen open.
					if(withTask && time.getTaskId()==0){
						UIHelper.showError(activity, getResources().getString(R.string.select_task_pls));
					}else{
						time.setComment(aq.id(R.id.task_comment).getText().toString());
						try {
							showLoadingDialog();
							suite.updateTime(activity, time);
						} catch (Exception e) {
							cancelLoadingDialog();
							UIHelper.showError(activity, e.getMessage());
						}
					}
				}
		    });
		    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		        	// No discards the edits: with checkChanges false, the repeated call takes the
		        	// plain exit below.
		        	checkChanges=false;
		        	onBackPressed();
		        }
		    });
		    AlertDialog dialog = builder.create();
		    dialog.show();
			}
		}else{
			// With no entry loaded the screen slides down, otherwise it slides left.
			boolean back=true;
			if(time!=null){
				back=false;
			}
			super.onBackPressed();
			if(back){
				overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
			}else{
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			}
		}
	}
}

/*
 * Shows the tasks of one project, chosen by the "project_id" intent extra, and hands the tapped
 * task's id back to the calling activity. onCreate fills the list only once the shared suite
 * service has finished loading clients and projects. If loading is still going on, it shows a
 * loading dialog and polls on a background thread, then fills the list on the UI thread. onResume
 * rebuilds the adapter each time the screen comes back, and the action bar either cancels back to
 * the caller or opens task creation for the same project.
 */
package de.jallavex.suite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.jallavex.suite.service.SuiteException;
import de.jallavex.suite.service.SuiteService;
import de.jallavex.suite.task.Task;
import de.jallavex.suite.task.TaskArrayAdapter;
import de.jallavex.suite.ui.UIHelper;

public class TaskListActivity extends BaseActivity {
	
	protected SuiteApplication sapp 		= null;
	protected SuiteService     suite 		= null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_list);
		sapp = SuiteApplication.getSuiteApplication();
		
		/* Suite Service Instance */
		suite = sapp.suite;
		
		// Both loading flags must be clear before task lookup, since tasks are read by project id
		// from the same service.
		if (!suite.loadingClients && !suite.loadingProjects ) {
			setData();
		} else {
			showLoadingDialog();
			
			/* Wait until clients and projects are loaded */
			Thread thread = new Thread() {
				public void run() {	
					// Polls every 500 ms; an interruption is only printed and the loop keeps
					// waiting.
					while (suite.loadingClients || suite.loadingProjects) {
						try {
							sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
					// Dialog and list changes must run on the UI thread, not this polling thread.
					runOnUiThread(new Runnable() {
	                    public void run() {
	                    	cancelLoadingDialog();
	                		setData();
	                    }
					});
				};
			};
			
			thread.start();
		}
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	public void setData() {
		/* Tasks List */
		final ListView tasks = (ListView)this.findViewById(R.id.content_list);
		final Activity activity = TaskListActivity.this;
		// A missing extra yields project id 0.
		long project_id = this.getIntent().getLongExtra("project_id", 0);
		
		try {
			tasks.setAdapter(new TaskArrayAdapter(this, R.layout.default_item, suite.getTasksByProjectId(project_id)));
		} catch (SuiteException e) {
			UIHelper.showError(TaskListActivity.this, e);
			// Returning here leaves the list without a click listener, so nothing can be picked.
			return;
		}
		
		tasks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    	    @Override
    	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				/* ListView Click */
    	        TaskArrayAdapter adapter = (TaskArrayAdapter) tasks.getAdapter();
    	        Task task = adapter.getItem(position);
    	        
    	        /* Return the selected task to the caller */
				Intent intent = new Intent();
				activity.setResult(Activity.RESULT_OK, intent);
				
				intent.putExtra("task_id", task.getId());
				
				/* Close Activity */
				activity.finish();
				activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				
    	    }
    	});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		/* Tasks List */
		final ListView tasks = (ListView)this.findViewById(R.id.content_list);
		// onResume also runs right after onCreate, so on the first start the tasks are queried
		// twice when loading is already done.
		long project_id = this.getIntent().getLongExtra("project_id", 0);
		
		try {
			tasks.setAdapter(new TaskArrayAdapter(this, R.layout.default_item, suite.getTasksByProjectId(project_id)));
		} catch (SuiteException e) {
			UIHelper.showError(TaskListActivity.this, e);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.task_list, menu);
		return true;
	}
	
	public void GoToMain() {
		/* Exit from Activity */
		Intent intent = new Intent();
		// RESULT_CANCELED with an empty intent tells the caller that no task was chosen.
		this.setResult(Activity.RESULT_CANCELED, intent);
		
		/* Close Activity */
		this.finish();
		this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}
	
	public void GoToCreateTask() {
		Intent intent = new Intent(this, CreateTaskActivity.class);
		// Passes the same project id on, so the new task belongs to the listed project.
		intent.putExtra("project_id", this.getIntent().getLongExtra("project_id", 0));
		startActivity(intent);
		this.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				this.GoToMain();
				break;
				
			// This menu id opens task creation on this screen.
			case R.id.menu_add_client:
				GoToCreateTask();
				break;
				
      		default:
      			return super.onOptionsItemSelected(item);
      		
		}
		
		return true;
	}
}

/*
 * Form that adds a task with the entered name and description to the project whose id arrives in
 * the launching intent's "project_id" extra, with status BaseTask.OPEN. An empty name shows an
 * error and keeps the screen open. A successful add, or the home button, closes the screen with a
 * slide-down animation.
 */
package de.jallavex.suite;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.androidquery.AQuery;

import de.jallavex.suite.service.SuiteService;
import de.jallavex.suite.task.BaseTask;
import de.jallavex.suite.ui.UIHelper;

public class CreateTaskActivity extends BaseActivity {

	protected SuiteApplication sapp = null;
	protected SuiteService suite = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_task);

		sapp = SuiteApplication.getSuiteApplication();
		suite = sapp.suite;

		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.create_task, menu);
		return true;
	}

	public void GoToTaskList() {
		onBackPressed();
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
	}

	public void CreateTask() {
		AQuery aq = new AQuery(this);
		if (aq.id(R.id.name).getText().toString().equals("")) {
			UIHelper.showError(this, getResources().getString(R.string.please_enter_taskname));

		} else {
			// A missing "project_id" extra passes 0, and the last argument is always 0L. If
			// addTask throws, the error is shown and the screen stays open.
			try {
				suite.addTask(aq.id(R.id.name).getText().toString(), aq.id(R.id.description)
						.getText().toString(), BaseTask.OPEN, getIntent()
						.getLongExtra("project_id", 0), 0L);
			} catch (Exception e) {
				UIHelper.showError(this, e);
				return;
			}
			onBackPressed();
			overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			GoToTaskList();
			return true;
		case R.id.menu_done:
			CreateTask();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}

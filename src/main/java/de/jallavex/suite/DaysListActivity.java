/*
 * Groups one project's entries from suite.times into one Day per calendar date, each with its
 * summed report minutes, and lists them. The grouped list is stored through suite.setDays, and a
 * tapped row passes its position as day_pos, which DayActivity uses as an index into that stored
 * list.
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

import de.jallavex.suite.day.Day;
import de.jallavex.suite.day.DayArrayAdapter;
import de.jallavex.suite.project.Project;
import de.jallavex.suite.service.SuiteService;
import de.jallavex.suite.time.Time;
import de.jallavex.suite.ui.DateHelper;

import java.util.ArrayList;

public class DaysListActivity extends BaseActivity {

	protected SuiteApplication sapp = null;
	protected SuiteService suite = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_days_list);
		sapp = SuiteApplication.getSuiteApplication();
		suite = sapp.suite;

		final ListView days_list = (ListView) findViewById(R.id.content_list);
		ArrayList<Day> days = new ArrayList<Day>();
		// A missing or unknown project id leaves the list empty and does not replace the days
		// already stored in suite.
		Project project = suite.getProjectById(getIntent().getLongExtra(
				"project_id", -1));
		if (project != null) {
			setTitle(project.getShortName());
			// Days are matched by their formatted date string, so entries at different times on
			// the same date share a Day; days keep the order in which their first entry appears in
			// suite.times.
			for (Time t : suite.times) {
				Boolean added = false;
				for (Day d : days) {
					if (d.getDayDate().equals(
							DateHelper.unixTimeToDate(t.getStartdate()))
							&& t.getProjectId() == project.getId()) {
						added = true;
						// Integer division drops the remainder: a period of 150 adds 2.
						d.incReportMinutes(t.getPeriod() / 60);
						d.times.add(t);
						break;
					}
				}
				// Entries of other projects fail both checks and are skipped.
				if (!added && t.getProjectId() == project.getId()) {
					Day d = new Day(t.getStartdate(), project.getRate(),
							project.getId());
					d.incReportMinutes(t.getPeriod() / 60);
					d.times.add(t);
					days.add(d);
				}
			}
			days_list.setAdapter(new DayArrayAdapter(this,
					R.layout.default_item, days, DayArrayAdapter.MAIN_TYPE));
			// Must be the same list the adapter shows, since day_pos is used as an index into it.
			suite.setDays(days);
		}
		final Activity activity = this;
		days_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent i=new Intent(activity, DayActivity.class);
				i.putExtra("day_pos", position);
				activity.startActivity(i);
				activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			}
		});

		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.days_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}

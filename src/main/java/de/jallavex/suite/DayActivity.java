/*
 * Lists the time entries of one day, taken from the day list SuiteService holds, and opens
 * CreateTimeActivity for a tapped entry by its id. onCreate and onResume both look the day up
 * again by the day_pos extra and rebuild the adapter over its times list, so the list shows the
 * day's current contents whenever the screen returns.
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
import de.jallavex.suite.service.SuiteService;
import de.jallavex.suite.time.Time;
import de.jallavex.suite.time.TimeArrayAdapter;

import java.util.Iterator;

public class DayActivity extends BaseActivity {

	protected SuiteApplication sapp = null;
	protected SuiteService suite = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_day);
		sapp = SuiteApplication.getSuiteApplication();
		suite = sapp.suite;

		final ListView times = (ListView) findViewById(R.id.content_list);
		Day day = getTappedDay();
		if (day != null) {
			setTitle(day.getDayDate());
			// drop empty entries without breaking the iteration
			for(Iterator<Time> it=day.times.iterator(); it.hasNext();){
				if(it.next()==null){
					it.remove();
				}
			}
			times.setAdapter(new TimeArrayAdapter(this,R.layout.time_item, day.times, TimeArrayAdapter.MAIN_TYPE));
		}
		final Activity activity=this;
	    times.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	// The tapped entry is read from the adapter at that position and passed on only by
	        	// id; the editor loads it again from suite.
	        	TimeArrayAdapter caa = (TimeArrayAdapter)times.getAdapter();
	        	Time c = caa.getItem(position);
	        	Intent i=new Intent(activity, CreateTimeActivity.class);
	        	i.putExtra("time_id", c.getId());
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

	/**
	 * day_pos is a position in suite.getDays(), so it is only valid while that list matches the
	 * list the user tapped. A position that list no longer holds gives no day.
	 */
	private Day getTappedDay() {
		int dayPos = getIntent().getIntExtra("day_pos", -1);
		return dayPos >= 0 && dayPos < suite.getDays().size() ? suite.getDays().get(dayPos) : null;
	}

	@Override
	public void onResume() {
		super.onResume();
		final ListView times = (ListView) findViewById(R.id.content_list);
		// Rebuilding the adapter on each resume shows whatever day.times holds at that moment.
		Day day = getTappedDay();
		if (day != null) {
			times.setAdapter(new TimeArrayAdapter(this,R.layout.time_item, day.times, TimeArrayAdapter.MAIN_TYPE));
		}
	}
	
}

/*
 * Shows a 24-hour TimePicker used as a duration picker, seeded from the "hour" and "minute"
 * extras. It returns the chosen span in seconds under the "duration" extra with RESULT_OK, or
 * RESULT_CANCELED from Back. When the "min5" preference is set and the platform minute column can
 * be found, that column is relabelled to 5-minute steps, so its value is an index into
 * DISPLAYED_MINS rather than a minute count. onCreate and Done both apply the same test, so values
 * are converted consistently on the way in and on the way out.
 */
package de.jallavex.suite;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TimePicker;

public class DurationDialogActivity extends BaseActivity {
	
	/**
	 * Labels for 5-minute mode; the picker value 0 to 11 is the index, and Done parses the label
	 * back to minutes.
	 */
	private static final String[] DISPLAYED_MINS = { "0", "5", "10", "15", "20", "25", "30", "35", "40", "45",
		"50", "55" };
	
	/**
	 * Returns null when the lookup fails or throws; callers treat null as plain-minute mode.
	 */
	private NumberPicker getMinuteSpinner(TimePicker t){
		NumberPicker ret = null;
		try{
			// The spinner-mode picker's minute column, by the platform's view id.
			ret = (NumberPicker) t.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
		}catch(Exception e){
			Log.e("timepicker", "minute spinner not found");
			ret = null;
		}
		return ret;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_duration_dialog);
		
		TimePicker ts = (TimePicker) findViewById(R.id.time_start);
		boolean min5 = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("min5", false);

		ts.setIs24HourView(true);
		
		ts.setCurrentHour(getIntent().getIntExtra("hour", 0));
		// Minutes become indexes only where the minute column is replaced by the 5-minute labels.
		if (min5 && getMinuteSpinner(ts) != null) {
			// Example: minute 37 becomes index 7, shown as "35", because integer division rounds
			// down.
			ts.setCurrentMinute(getIntent().getIntExtra("minute", 0) / 5);
		} else {
			ts.setCurrentMinute(getIntent().getIntExtra("minute", 0));
		}
		
        if(min5){
            NumberPicker minuteSpinner = getMinuteSpinner(ts);
            if(minuteSpinner != null){
            	minuteSpinner.setMinValue(0);
                minuteSpinner.setMaxValue(DISPLAYED_MINS.length - 1);
                minuteSpinner.setDisplayedValues(DISPLAYED_MINS);
            }
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.duration_dialog, menu);
		return true;
	}
	
	public void Back(View v){
		Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
	}
	
	public void Done(View v){
		TimePicker ts = (TimePicker) findViewById(R.id.time_start);
		
		long duration = 0;
		
		boolean min5 = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("min5", false);

		if (min5 && getMinuteSpinner(ts) != null){
			// Example: index 3 reads "15", giving 900 seconds; with hour 2 the total is 7200 + 900
			// = 8100.
			int min = Integer.parseInt(DISPLAYED_MINS[ts.getCurrentMinute()]) * 60;
			duration = ts.getCurrentHour() * 60 * 60 + min;
		}else{
			// Example: 1 hour 20 minutes gives 20 * 60 + 1 * 3600 = 4800 seconds.
			duration = ts.getCurrentMinute() * 60 + ts.getCurrentHour() * 60 * 60;
		}
		
		Intent intent = new Intent();
		intent.putExtra("duration", duration);
        setResult(RESULT_OK, intent);
        finish();		
	}

}

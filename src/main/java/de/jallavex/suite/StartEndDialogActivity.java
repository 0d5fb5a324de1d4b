/*
 * Shows two 24-hour TimePickers for a start and an end time and returns both as seconds since
 * midnight ("start_time", "end_time") with RESULT_OK. Initial hours and minutes come from the
 * s_/e_ extras or the current time. With the "min5" preference on and the minute spinner found,
 * each minute column holds an index from 0 to 11, shown with the DISPLAYED_MINS labels. Done turns
 * that index back into minutes by parsing its label.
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

import java.util.Date;

public class StartEndDialogActivity extends BaseActivity {
  
  /**
   * Index i is labelled i * 5, so the twelve entries give a spinner range of 0 to 11.
   */
  private static final String[] DISPLAYED_MINS = { "0", "5", "10", "15", "20", "25", "30", "35",
      "40", "45", "50", "55"  };
  
  /**
   * Finds the spinner-mode TimePicker's minute column by the platform's view id (the picker keeps
   * it in a delegate, not in a field of its own). Returns null if it is absent, and callers then
   * leave the spinner unchanged.
   */
  private NumberPicker getMinuteSpinner(TimePicker t) {
    NumberPicker picker = null;
    try {
      picker = (NumberPicker) t.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
    } catch (Exception e) {
      Log.e("timepicker", "minute spinner not found");
    }
    
    return picker;
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_start_end_dialog);
    
    TimePicker ts = (TimePicker) findViewById(R.id.time_start);
    TimePicker te = (TimePicker) findViewById(R.id.time_end);
    
    ts.setIs24HourView(true);
    te.setIs24HourView(true);
    
    boolean min5 = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("min5", false);
    
    ts.setCurrentHour(getIntent().getIntExtra("s_hour", new Date().getHours()));
    te.setCurrentHour(getIntent().getIntExtra("e_hour", new Date().getHours()));
    // Only the start picker's spinner is looked up here, and that result decides the minute
    // handling for both pickers.
    if (min5 && getMinuteSpinner(ts) != null) {
      // Minutes become indexes, e.g. 37 / 5 = 7, which is shown as "35", where the minute column
      // takes the 5-minute labels. Without extras, the current time is used.
      ts.setCurrentMinute(getIntent().getIntExtra("s_minute", new Date().getMinutes()) / 5);
      te.setCurrentMinute(getIntent().getIntExtra("e_minute", new Date().getMinutes()) / 5);
      
    } else {
      
      ts.setCurrentMinute(getIntent().getIntExtra("s_minute", new Date().getMinutes()));
      te.setCurrentMinute(getIntent().getIntExtra("e_minute", new Date().getMinutes()));
    }
    
    // Any minute set above in index form is at most 11, since 59 / 5 = 11, so it stays valid when
    // the range narrows to 0..11.
    if (min5) {
      NumberPicker startMinSpinner = getMinuteSpinner(ts);
      if (startMinSpinner != null) {
        startMinSpinner.setMinValue(0);
        startMinSpinner.setMaxValue(DISPLAYED_MINS.length - 1);
        startMinSpinner.setDisplayedValues(DISPLAYED_MINS);
      }
      
      NumberPicker endMinSpinner = getMinuteSpinner(te);
      if (endMinSpinner != null) {
        endMinSpinner.setMinValue(0);
        endMinSpinner.setMaxValue(DISPLAYED_MINS.length - 1);
        endMinSpinner.setDisplayedValues(DISPLAYED_MINS);
      }
    }
    
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.start_end_dialog, menu);
    return true;
  }
  
  /**
   * Returns RESULT_CANCELED; StartEndActivity acts only on RESULT_OK, so its times stay as they
   * were.
   */
  public void Back(View v) {
    Intent i = new Intent();
    setResult(RESULT_CANCELED, i);
    finish();
  }
  
  public void Done(View v) {
    TimePicker ts = (TimePicker) findViewById(R.id.time_start);
    TimePicker te = (TimePicker) findViewById(R.id.time_end);
    // Seconds since midnight; for example, 14:35 gives 35 * 60 + 14 * 3600 = 52500. In five-minute
    // mode the minute read here is an index, so the block below replaces these values.
    long start_time = ((ts.getCurrentMinute() * 60) + (ts.getCurrentHour() * 60 * 60));
    long end_time = ((te.getCurrentMinute() * 60) + (te.getCurrentHour() * 60 * 60));
    
    boolean min5 = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("min5", false);
    
    if (min5 && getMinuteSpinner(ts) != null) {

      // The spinner index maps back to minutes through its label; for example, index 7 gives "35",
      // so 14:35 again yields 52500.
      int min = Integer.parseInt(DISPLAYED_MINS[ts.getCurrentMinute()]);
      int min2 = Integer.parseInt(DISPLAYED_MINS[te.getCurrentMinute()]);

      start_time = (min * 60) + (ts.getCurrentHour() * 60 * 60);
      end_time = (min2 * 60) + (te.getCurrentHour() * 60 * 60);
    }
    
    Intent i = new Intent();
    i.putExtra("start_time", start_time);
    i.putExtra("end_time", end_time);
    setResult(RESULT_OK, i);
    finish();
  }
}

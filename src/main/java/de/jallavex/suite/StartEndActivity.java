/*
 * Lets the user choose a period as a start and end time, or as a start plus a duration, and
 * returns "start_time" and "end_time" with RESULT_OK. A switch stores the "min5" preference, which
 * StartEndDialogActivity reads to step minutes in fives. Choices come back through
 * onActivityResult under three request codes: 1 for the start/end dialog, 2 for a duration, and 3
 * for the duration dialog when it is used to set the start once a duration exists. The menu's done
 * item returns the period only after both start and end are set.
 */
package de.jallavex.suite;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import de.jallavex.suite.ui.DateHelper;
import de.jallavex.suite.ui.UIHelper;

public class StartEndActivity extends BaseActivity {
  
  /**
   * Each field holds -1 until a value has been chosen; SelectTime and the result handling test for
   * that value.
   */
  private long duration = -1;
  private long start_time = -1;
  private long end_time = -1;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_start_end);
    
    // Defaults to off when the preference has never been saved.
    boolean min5 = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("min5", false);
    
    Switch sw = (Switch) findViewById(R.id.switch_5min);
    sw.setChecked(min5);
    
    final Activity activity = this;
    
    sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("min5", isChecked);
        // commit writes at once, so a dialog opened right after reads the new setting.
        editor.commit();
      }
    });
    
    getActionBar().setDisplayHomeAsUpEnabled(true);
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    
    getMenuInflater().inflate(R.menu.start_end, menu);
    return true;
  }
  
  /**
   * Returns RESULT_CANCELED with an empty Intent and closes with the slide-left animation.
   */
  public void Back() {
    Intent intent = new Intent();
    setResult(RESULT_CANCELED, intent);
    finish();
    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
  }
  
  public void SelectTime() {
    
    // Both ends must be set; otherwise an error is shown and the screen stays open.
    if ((start_time != -1) && (end_time != -1)) {
      Intent intent = new Intent();
      setResult(RESULT_OK, intent);
      intent.putExtra("start_time", start_time);
      intent.putExtra("end_time", end_time);
      
      finish();
      overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    } else {
      UIHelper.showError(this, getResources().getString(R.string.please_select_start_end));
    }
    
  }
  
  public void SelectStartEnd(View v) {
    
    // Once a duration exists, the duration dialog is reused under request code 3, and its value
    // becomes the start time.
    if (duration != -1) {
      Intent i = new Intent(this, DurationDialogActivity.class);
      startActivityForResult(i, 3);
    } else {
      Intent i = new Intent(this, StartEndDialogActivity.class);
      startActivityForResult(i, 1);
    }
    
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if ((requestCode == 1) && (resultCode == RESULT_OK)) {
      // Rejects a start that is equal to or later than the end. For example, a start of 32400 and
      // an end of 30600 are refused, and the stored times stay unchanged.
      if (data.getLongExtra("start_time", -1) >= data.getLongExtra("end_time", -1)) {
        UIHelper.showError(this, this.getString(R.string.wrong_times));
      } else {
        start_time = data.getLongExtra("start_time", -1);
        end_time = data.getLongExtra("end_time", -1);
        
        TextView tv = (TextView) findViewById(R.id.start_end_select);
        tv.setText("von " + DateHelper.periodToTime(start_time) + " bis "
            + DateHelper.periodToTime(end_time));
      }
      
    }
    if ((requestCode == 2) && (resultCode == RESULT_OK)) {
      duration = data.getLongExtra("duration", -1);
      TextView tv = (TextView) findViewById(R.id.duration);
      tv.setText(DateHelper.periodToHm(duration));
      // With a start already chosen, the end follows from it; for example, a start of 32400 and a
      // duration of 5400 give an end of 37800.
      if (start_time != -1) {
        end_time = start_time + duration;
        TextView tv2 = (TextView) findViewById(R.id.start_end_select);
        tv2.setText("von " + DateHelper.periodToTime(start_time) + " bis "
            + DateHelper.periodToTime(end_time));
      }
    }
    if ((requestCode == 3) && (resultCode == RESULT_OK)) {
      // The dialog's "duration" extra is read here as the new start, and the end is derived from
      // it plus the stored duration.
      start_time = data.getLongExtra("duration", -1);
      end_time = start_time + duration;
      TextView tv = (TextView) findViewById(R.id.start_end_select);
      tv.setText("von " + DateHelper.periodToTime(start_time) + " bis "
          + DateHelper.periodToTime(end_time));
    }
  }
  
  /**
   * Request code 2 stores the result as the duration rather than as a start.
   */
  public void SelectDuration(View v) {
    Intent i = new Intent(this, DurationDialogActivity.class);
    startActivityForResult(i, 2);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    
    // The done item returns the chosen period only if both times are set; the home button cancels.
    switch (item.getItemId()) {
    
      case R.id.menu_done:
        SelectTime();
        break;
      case android.R.id.home:
        Back();
        break;
      default:
        return super.onOptionsItemSelected(item);
      
    }
    
    return true;
  }
  
}

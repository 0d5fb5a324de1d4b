/*
 * Builds the settings screen from the default shared preferences. Each switch shows its stored
 * value and then reports changes: the tasks switch goes to the running SuiteService and the min5
 * switch goes straight into the preferences. The two entry methods open further screens with a
 * rightward slide, and the home button goes back with a leftward one.
 */
package de.jallavex.suite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * Settings: the tasks switch (kept by SuiteService.setEnableTask), the five-minute steps of the
 * time dialogs (preference min5), and entries for the user data and the information texts.
 */
public class SettingsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

		Switch tasks = (Switch) findViewById(R.id.switch_tasks);
		// The value is set before the listener is attached, so restoring it does not call
		// setEnableTask.
		tasks.setChecked(settings.getBoolean("tasks", false));
		tasks.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SuiteApplication.getSuiteApplication().suite.setEnableTask(isChecked);
			}
		});

		Switch min5 = (Switch) findViewById(R.id.switch_5min);
		min5.setChecked(settings.getBoolean("min5", false));
		min5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// commit writes synchronously, so the new value is stored before the call returns.
				settings.edit().putBoolean("min5", isChecked).commit();
			}
		});

		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	public void User(View v) {
		startActivity(new Intent(this, UserActivity.class));
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	/**
	 * The view's tag is the text to show: 0 imprint, 1 terms, 2 privacy.
	 */
	public void TextInfo(View v) {
		Intent i = new Intent(this, TextInfoActivity.class);
		// The tag must be a String holding a number such as "1"; any other tag makes the cast or
		// parseInt throw.
		i.putExtra("task", Integer.parseInt((String) v.getTag()));
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The transition is overridden right after leaving, so the way back slides the
			// opposite way from the way in.
			onBackPressed();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

/*
 * Password recovery screen. Forgot sends the email field's text to the API's forgotpass call on a
 * background thread. An API error or an exception is shown through UIHelper. On success the
 * pass_requested message is shown on the UI thread and the screen closes with the downward slide,
 * the same exit the action bar's up button uses.
 */
package de.jallavex.suite;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.androidquery.AQuery;

import de.jallavex.suite.api.ApiHelper;
import de.jallavex.suite.ui.UIHelper;

import org.json.JSONObject;

public class PasswordActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	public void Forgot(View v){
		AQuery aq = new AQuery(this);
		final Activity activity = this;
		 // A named local class, so that the UI-thread runnable can hand MyThread.this to UIHelper.
		 class MyThread extends Thread {			
			@Override
			public void run() {
	    		try {
	    			JSONObject jo = SuiteApplication.getSuiteApplication().fApi.forgotpass(aq.id(R.id.emailText).getText().toString());
	    			if (!ApiHelper.checkForError(jo).equals("")){
	    				UIHelper.showError(activity, ApiHelper.checkForError(jo), this);
	    			}else{
	    				runOnUiThread(new Runnable() {					
	    					@Override
	    					public void run() {
	    						try {
	    							UIHelper.showError(activity, getString(R.string.pass_requested), MyThread.this);
	    							onBackPressed();
	    							overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
	    						}catch(IllegalStateException e){
	    							e.printStackTrace();
	    						}
	    					}
	    				});
	    			}
				} catch (Exception e) {
					UIHelper.showError(activity, e.getMessage(), this);
				}
			}
		}
		Thread thread = new MyThread();
		thread.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.password, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

	    switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            // Overriding the transition after onBackPressed gives a downward exit, matching the
            // upward slide that LoginActivity uses when it opens this screen.
            overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
            return true;
        default:
        	return super.onOptionsItemSelected(item);
	    }
	}

}

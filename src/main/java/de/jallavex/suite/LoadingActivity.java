/*
 * Splash screen that waits one second and then decides where to go. With no saved login and
 * password it opens LoginActivity; otherwise it logs in on a background thread with the saved
 * credentials. A successful login stores a new SuiteService in the application and loads all data
 * for the session, then starts MainActivity with CLEAR_TOP. An API error or any exception sends
 * the user to LoginActivity instead, and each outcome finishes this activity.
 */
package de.jallavex.suite;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;

import com.crashlytics.android.Crashlytics;

import de.jallavex.suite.api.ApiHelper;
import de.jallavex.suite.api.FreelanceApiManager;
import de.jallavex.suite.service.SuiteService;
import de.jallavex.suite.user.User;

import org.json.JSONObject;

public class LoadingActivity extends BaseActivity {

	/**
	 * Copied from the application in onCreate; suite is read once and is not refreshed when Login
	 * replaces sapp.suite.
	 */
	protected SuiteApplication sapp = null;
	protected SuiteService suite = null;
	protected FreelanceApiManager api = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crashlytics.start(LoadingActivity.this);
		setContentView(R.layout.activity_loading);
				
		sapp = SuiteApplication.getSuiteApplication();
		suite = sapp.suite;
		api = sapp.fApi;
		
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		final String slogin = settings.getString("login", "");
		final String spass = settings.getString("pass", "");
		
		// The login is skipped only when both values are empty; a saved login with an empty
		// password still triggers the API call.
		if (slogin.equals("") && spass.equals("")) {
			Handler handler = new Handler();
			final Activity activity = this;
			Runnable r = new Runnable() {

				public void run() {
					Intent i = new Intent(activity, LoginActivity.class);
					activity.startActivity(i);
					activity.finish();
					activity.overridePendingTransition(R.anim.fadein,
							R.anim.fadeout);
				}
			};
			// The delay keeps the splash layout on screen for about a second before moving on.
			handler.postDelayed(r, 1000);
		} else {
			Handler handler = new Handler();

			Runnable r = new Runnable() {

				public void run() {
					Login(slogin, spass);
				}
			};
			handler.postDelayed(r, 1000);
		}
		
    
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.loading, menu);
		return true;
	}
	
	/**
	 * The network call runs on a plain thread, and every navigation is posted back with
	 * runOnUiThread so that it happens on the main thread.
	 */
	public void Login(final String l, final String p){
		final Activity activity = this;
		Thread thread = new Thread() {			
			@Override
			public void run() {
	    		try {
	    			JSONObject jo = api.login(l,p);
	    			// A non-empty string from checkForError means the API rejected the login.
	    			if (!ApiHelper.checkForError(jo).equals("")){
	    				runOnUiThread(new Runnable() {
	    					
	    					@Override
	    					public void run() {
	    						Intent i = new Intent(activity, LoginActivity.class);
		    					startActivity(i);
		    					finish();
		    					overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	    					}
	    				});
	    				return;
	    			}
					User u = new User(l, p, ApiHelper.getSessionId(jo), 0);
					// The new service is stored on the application, where GcmBroadcastReceiver and
					// other screens read it.
					sapp.suite = new SuiteService(u, true);
					api.initAllData(ApiHelper.getSessionId(jo));
				} catch (Exception e1) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Intent i = new Intent(activity, LoginActivity.class);
		    				startActivity(i);
		    				finish();
		    				overridePendingTransition(R.anim.fadein, R.anim.fadeout);
						}
					});
					return;
				}
	    		// Reached only when login and data loading both completed without an exception.
	    		runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
    					Intent i = new Intent(activity, MainActivity.class);
    					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    					startActivity(i);
    					finish();
    					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
					}
				});
			}
		};
		thread.start();
	}	
	

}

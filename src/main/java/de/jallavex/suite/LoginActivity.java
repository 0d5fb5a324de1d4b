/*
 * Login screen with two ways in: an online login against the API, or an offline mode with a
 * placeholder user. It also links to password recovery and account creation. The online login
 * reads the two text fields and calls the API on a background thread. On success it stores a new
 * SuiteService in the application, switches it to API mode, loads the session's data and saves the
 * credentials, then opens MainActivity. The custom root layout watches its own height changes to
 * hide the logo and recovery controls while the soft keyboard takes up space; it relies on aq,
 * which onCreate assigns right after installing the layout.
 */
package de.jallavex.suite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;

import de.jallavex.suite.api.ApiHelper;
import de.jallavex.suite.api.FreelanceApiManager;
import de.jallavex.suite.service.SuiteService;
import de.jallavex.suite.ui.UIHelper;
import de.jallavex.suite.user.User;
import de.jallavex.suite.user.UserException;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	protected SuiteApplication sapp = null;
	protected SuiteService suite = null;
	protected FreelanceApiManager api = null;
	private AQuery aq = null;
	
	/**
	 * Root view that inflates activity_login into itself so that it can react to its own size
	 * changes.
	 */
	public class MainLoginLayout extends RelativeLayout{ 
		
		public MainLoginLayout(Context context, AttributeSet attributeSet) {
			super(context, attributeSet); 

			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.activity_login, this); 
		}

		@Override 
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
			
			Log.d("Search Layout", "Handling Keyboard Window shown");
	        
	        // A difference of more than 20% of the proposed height counts as the keyboard opening
	        // or closing. Example: actual 1300 against proposed 1000 gives 300 > 200, and since
	        // actual is larger the views are hidden. On the first pass getHeight() is 0, so the
	        // views are made visible.
	        int proposedheight = MeasureSpec.getSize(heightMeasureSpec);
	        final int actualHeight = getHeight();
	        if(Math.abs(actualHeight - proposedheight) > proposedheight * 0.2){
	            //Keyboard is shown
	            if (actualHeight > proposedheight) {
	            	aq.id(R.id.logo).visibility(View.GONE);
	            	aq.id(R.id.password_recovery_text).visibility(View.GONE);
	            	aq.id(R.id.password_recovery_button).visibility(View.GONE);
	            }else{
	            	aq.id(R.id.logo).visible();
	            	aq.id(R.id.password_recovery_text).visible();
	            	aq.id(R.id.password_recovery_button).visible();
	            }
	        }
	        
			// The given size is measured unchanged; only the visibility of the views is adjusted.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} 
	} 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Attributes are null because the layout is built in code rather than from XML.
		MainLoginLayout loginLayout = new MainLoginLayout(this, null); 
	    setContentView(loginLayout); 
	    
		sapp = SuiteApplication.getSuiteApplication();
		suite = sapp.suite;
		api = sapp.fApi;
		
		aq = new AQuery(this);
		
		String llogin = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("last_login", "");
		// Prefills the last login name saved earlier, so a returning user only has to type the
		// password.
		if(!llogin.equals("")){
			aq.id(R.id.loginText).text(llogin);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}
	
		
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Uses a placeholder user and a SuiteService built with false; a UserException or any
	 * SuiteService failure shows an error and stays on this screen.
	 */
	public void Offline(View v){
		User u = null;
		try {
			u = new User("no_login", "no_password", 0);
		} catch (UserException e1) {
			UIHelper.showError(this, e1.getMessage());
			return;
		}
		try {
			sapp.suite = new SuiteService(u, false);
		} catch (Exception e) {
			UIHelper.showError(this, e);
			return;
		}
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}
	
	public void Register(View v){
		Intent i = new Intent(this, PasswordActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
	}
	
	public void Login(View v){
		// This local aq shadows the field and is captured by the worker thread, which reads the
		// text fields through it.
		AQuery aq = new AQuery(this);
		// Both fields must be non-empty; otherwise only the login_no_details message is shown.
		if(!TextUtils.isEmpty(aq.id(R.id.loginText).getText().toString()) && !TextUtils.isEmpty(aq.id(R.id.passwordText).getText().toString())){
			showLoadingDialog();
			final Activity activity = this;
			Thread thread = new Thread() {			
				@Override
				public void run() {
		    		try {
		    			JSONObject jo = api.login(aq.id(R.id.loginText).getText().toString(),aq.id(R.id.passwordText).getText().toString());
		    			// API errors are shown through UIHelper with the thread passed along, then
		    			// the loading dialog is closed on the UI thread.
		    			if (!ApiHelper.checkForError(jo).equals("")){
		    				UIHelper.showError(activity, ApiHelper.checkForError(jo), this);
		    				runOnUiThread(new Runnable() {
		    					
		    					@Override
		    					public void run() {
		    						cancelLoadingDialog();
		    					}
		    				});
		    				return;
		    			}
						User u = new User(aq.id(R.id.loginText).getText().toString(), aq.id(R.id.passwordText).getText().toString(), ApiHelper.getSessionId(jo), 0);
						sapp.suite = new SuiteService(u, true);
						// Unlike LoadingActivity, this path switches the service to API mode
						// before loading data.
						sapp.suite.setApiMode();
						api.initAllData(ApiHelper.getSessionId(jo));
						// Credentials are saved only after the session data has loaded without an
						// exception.
						UIHelper.saveLogin(activity, aq.id(R.id.loginText).getText().toString(), aq.id(R.id.passwordText).getText().toString());
					} catch (Exception e1) {
						e1.printStackTrace();
						UIHelper.showError(activity, e1.getMessage(), this);
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								cancelLoadingDialog();
							}
						});
						return;
					}
		    		runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							cancelLoadingDialog();
	    					Intent i = new Intent(activity, MainActivity.class);
	    					activity.startActivity(i);
	    					activity.finish();
	    					activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
						}
					});
				}
			};
			thread.start();
				
		}else{
			UIHelper.showError(this, getString(R.string.login_no_details));
		}
		
	}
	
	/**
	 * Go to the create account webpage
	 */
	public void CreateNewAccount(View v){
		String url = getResources().getString(R.string.create_account_url);
		Uri accountCreationWebpage = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, accountCreationWebpage);
		
		// When no app can view the URL, an error message is shown instead of starting an intent
		// that would throw ActivityNotFoundException.
		if (intent.resolveActivity(getPackageManager()) == null) {
		    String errorMsg = getResources().getString(R.string.no_browser_installed);
		    UIHelper.showError(this, errorMsg);
		}
		else {
		    startActivity(intent);
		}
	}

}

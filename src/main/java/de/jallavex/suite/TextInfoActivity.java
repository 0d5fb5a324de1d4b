package de.jallavex.suite;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.androidquery.AQuery;

import de.jallavex.suite.api.ApiHelper;
import de.jallavex.suite.api.FreelanceApiManager;
import de.jallavex.suite.service.SuiteService;
import de.jallavex.suite.ui.UIHelper;

/*
 * Activity to show an information text (imprint, terms, privacy or about).
 * The text is loaded from the API and shown in a WebView.
 */
public class TextInfoActivity extends BaseActivity {

	protected SuiteApplication sapp = null;
	protected SuiteService suite = null;
	protected FreelanceApiManager api = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_info);
		sapp = SuiteApplication.getSuiteApplication();
		
		/* Suite Service Instance */
		suite = sapp.suite;
		api = sapp.fApi;
		
		// Selects the text: 0 imprint, 1 terms, 2 privacy, 3 about. A missing extra means 3. Any
		// other value leaves the default title and loads an empty string.
		final int task = this.getIntent().getIntExtra("task", 3);
		final AQuery aq = new AQuery(this);
		final Activity activity = this;
		
		if (task==0) {
			this.setTitle(R.string.settings_impressum);
		} else if (task==1) {
			this.setTitle(R.string.settings_agb);
		} else if (task==2) {
			this.setTitle(R.string.settings_daten);
		} else if (task==3) {
			this.setTitle(R.string.settings_about);
		}
		
		// The API calls run off the UI thread. View changes are posted back with runOnUiThread.
		class MyThread extends Thread {
			public void run() {
				String text_info = "";
				
				try {
					if (task==0) {
						text_info = api.impressum();
					} else if (task==1) {
						text_info = api.agb();
					} else if (task==2) {
						text_info = api.daten();
					} else if (task==3) {
						// Only the about text is wrapped in the HTML start and end parts. The
						// other texts are loaded as the API returns them, and null stays null.
						text_info = api.getAbout();
						if (text_info != null)
							text_info = ApiHelper.HTML_START + text_info + ApiHelper.HTML_END;
					}
				} catch (Exception e) {
					// On an exception the progress bar stays visible and the web view stays
					// hidden.
					UIHelper.showError(activity, String.valueOf(e.getClass()) + ":" + e.getMessage(), this);
					return;
				}
				
				final String result = text_info;
				
				runOnUiThread(new Runnable() {
                    public void run() {
                    	aq.id(R.id.progressBar1).visibility(View.GONE);
                    	aq.id(R.id.webView1).visible();
                    	
                    	WebView wv = (WebView) activity.findViewById(R.id.webView1);
						wv.getSettings().setJavaScriptEnabled(true);
						
						// A null text from the API is shown as a network error.
						if (result == null) {
							/* Show network error */
							UIHelper.showError(activity, activity.getString(R.string.network_error), MyThread.this);
						} else {
							/* Set web view text */
							wv.loadDataWithBaseURL(null, result, "text/html", "utf-8", null);
						}
                    }
				});
			}
		}
		
		/* Start the thread */
		Thread thread = new MyThread();
		thread.start();
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.text_info, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				break;

      		default:
      			return super.onOptionsItemSelected(item);
      			
		}
		
		return true;
	}

}

/*
 * Shows the signed-in user's name, address and tax number, read from the user object on the shared
 * suite service. When the service is online and the user's name is still empty, onCreate asks the
 * service to load the data, passing this activity, and hides the content. Otherwise it fills the
 * fields at once. setMyData copies the fields into the views and makes the content visible again.
 */
package de.jallavex.suite;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.androidquery.AQuery;

import de.jallavex.suite.service.SuiteService;

/*
 * Activity to show the user information.
 * This information is loaded through the suite service. 
 */
public class UserActivity extends BaseActivity {
	
	protected SuiteApplication sapp 		= null;
	protected SuiteService     suite 		= null;

	private AQuery aq = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		sapp = SuiteApplication.getSuiteApplication();
		
		/* Suite Service Instance */
		suite = sapp.suite;
		aq = new AQuery(this);
		
		// An empty name marks data not yet loaded; offline, whatever is stored is shown without
		// loading.
		if (!suite.isOffline() && suite.user.name.equals("")) {
			/* Load user data */
			suite.loadMyData(this);
			// The content stays hidden until setMyData makes it visible.
			aq.id(R.id.content).visibility(View.GONE);
		} else {
			/* Set user data directly */
			setMyData(false);
		}
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	public void setMyData(boolean error) {
		/* Show user data */
		aq = new AQuery(this);
		aq.id(R.id.name).text(suite.user.name);
		aq.id(R.id.surname).text(suite.user.surname);
		aq.id(R.id.street).text(suite.user.street);
		aq.id(R.id.city).text(suite.user.city);
		aq.id(R.id.country).text(suite.user.country);
		aq.id(R.id.tax_number).text(suite.user.tax_number);
		aq.id(R.id.postal_code).text(suite.user.postal_code);
		aq.id(R.id.content).visible();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Home goes back through the normal back handling, while done finishes directly;
				// both use the same slide animation.
				this.onBackPressed();
				this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				break;
				
			case R.id.menu_done:
				this.finish();
				this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				break;
				
      		default:
      			return super.onOptionsItemSelected(item);
      			
		}
		
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		/* Instances */
		sapp = SuiteApplication.getSuiteApplication();
		suite = sapp.suite;
	}
}

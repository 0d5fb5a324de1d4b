package de.jallavex.suite;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Base of every screen: a shared loading dialog, and the current activity handed to
 * SuiteApplication, where SuiteService.reinitTimer reads it.
 */
public class BaseActivity extends Activity {

	private ProgressDialog loadingDialog = null;

	@Override
	protected void onResume() {
		super.onResume();
		SuiteApplication.getSuiteApplication().setCurrentActivity(this);
	}

	public void showLoadingDialog() {
		if (loadingDialog == null || !loadingDialog.isShowing())
			loadingDialog = ProgressDialog.show(this, null, null, true, false);
	}

	public void cancelLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
		loadingDialog = null;
	}
}

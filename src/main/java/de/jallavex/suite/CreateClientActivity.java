/*
 * Form for a new client. It checks the firm, first name and last name fields, maps the salutation
 * spinner to "Mr." or "Ms." and hands the values to SuiteService.addClient. createdClient finishes
 * the screen with RESULT_OK and the new id in "client_id", while back and home finish it with
 * RESULT_CANCELED. The isCreatingClient flag stops repeated Done taps from starting a second add.
 */
package de.jallavex.suite;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Spinner;
import android.widget.TextView;

import de.jallavex.suite.service.SuiteService;
import de.jallavex.suite.ui.UIHelper;

public class CreateClientActivity extends BaseActivity {

	protected SuiteApplication sapp = null;
	protected SuiteService suite = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_client);

		sapp = SuiteApplication.getSuiteApplication();
		suite = sapp.suite;

		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.create_client, menu);
		return true;
	}

	public void GoToClientList() {
		Intent intent = new Intent();
		this.setResult(RESULT_CANCELED, intent);
		finish();
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
	}
	
	/**
	 * Set when Done is tapped, and cleared on each validation failure, on an addClient exception
	 * and in createdClient. After addClient returns normally it stays set, so further Done taps do
	 * nothing until createdClient runs.
	 */
	private boolean isCreatingClient = false;

	public void CreateClient() {
		TextView firm = (TextView) findViewById(R.id.firm);
		TextView name = (TextView) findViewById(R.id.name);
		TextView surname = (TextView) findViewById(R.id.surname);
		Spinner patronymic = (Spinner) findViewById(R.id.patronymic);

		// Spinner position 1 gives "Ms."; position 0 and any other position give "Mr.".
		String patr = "Mr.";
		if (patronymic.getSelectedItemPosition() == 1) {
			patr = "Ms.";
		}

		// Fails only when all three fields are empty; a firm alone, or a last name alone, passes.
		if (firm.getText().toString().equals("")
				&& surname.getText().toString().equals("")
				&& name.getText().toString().equals("")) {
			UIHelper.showError(this, getResources().getString(R.string.please_enter_required));
			isCreatingClient = false;
		} else if (name.getText().length() > 0
				&& surname.getText().length() == 0) {
			// Reached when a first name is given without a last name, for example name "Anna" with
			// an empty surname.
			UIHelper.showError(this, getResources().getString(R.string.please_enter_required_lastname));
			isCreatingClient = false;
		} else {
			try {
				// If addClient throws, the flag is reset and the exception is shown, so Done can
				// be tapped again.
				suite.addClient(this, firm.getText().toString(), name.getText().toString(),
						surname.getText().toString(), patr);
			} catch (Exception e) {
				isCreatingClient = false;
				UIHelper.showError(this, e);
				return;
			}
		}
	}

	/**
	 * Clears the flag and finishes with RESULT_OK, passing cid under "client_id", the extra that
	 * ClientListActivity reads.
	 */
	public void createdClient(long cid) {
		isCreatingClient = false;
		Intent intent = new Intent();
		this.setResult(RESULT_OK, intent);
		intent.putExtra("client_id", cid);
		finish();
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			GoToClientList();
			return true;
		case R.id.menu_done:
			if (!isCreatingClient) {
				isCreatingClient = true;
				CreateClient();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		GoToClientList();
	}

}

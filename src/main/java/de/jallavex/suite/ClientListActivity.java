/*
 * Shows the clients from the shared SuiteService that are not deleted, as a list to pick from. A
 * pick returns that client's id to the caller under the "client_id" extra with RESULT_OK. Back and
 * the home button end with RESULT_CANCELED. If no clients remain after filtering, the activity
 * opens CreateClientActivity at once and passes its result on, so the caller gets either a client
 * id or a cancel. The list is rebuilt in onResume so clients added from the menu show up on
 * return.
 */
package de.jallavex.suite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.jallavex.suite.client.Client;
import de.jallavex.suite.client.ClientArrayAdapter;
import de.jallavex.suite.service.SuiteService;

import java.util.ArrayList;
import java.util.List;

public class ClientListActivity extends BaseActivity {

	protected SuiteApplication sapp = null;
	protected SuiteService suite = null;
	/**
	 * Request code whose result onActivityResult passes on to this activity's caller; results
	 * under any other code are not acted on.
	 */
	private static final int CREATE_CLIENT_REQUEST_CODE = 31487;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_client_list);
		sapp = SuiteApplication.getSuiteApplication();
		suite = sapp.suite;

		ListView clientList = (ListView) findViewById(R.id.content_list);

		List<Client> clients = new ArrayList<Client>();

		// Clients whose deleted flag is 1 are left out; any other value, including 0, keeps the
		// client in the list.
		for (Client c : suite.clients) {
			// Exclude deleted clients
			if (c.deleted != 1)
				clients.add(c);
		}
		clientList.setAdapter(new ClientArrayAdapter(this,
				R.layout.default_item, clients));

		final ListView listview = clientList;
		final Activity activity = this;
		clientList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {

				// Reads the item from the adapter that is currently set, because onResume replaces
				// the adapter with a fresh one.
				ClientArrayAdapter caa = (ClientArrayAdapter) listview
						.getAdapter();

				Client c = caa.getItem(position);

				Intent intent = new Intent();
				activity.setResult(Activity.RESULT_OK, intent);
				intent.putExtra("client_id", c.getId());

				activity.finish();
				activity.overridePendingTransition(R.anim.slide_in_down,
						R.anim.slide_out_down);
			}
		});

		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Open create client activity if no clients exist
		if (clients.isEmpty()) {
			// An empty filtered list, for example when every client is deleted, skips the choice
			// and goes straight to creating a client.
			Intent intent = new Intent(this, CreateClientActivity.class);
			startActivityForResult(intent, CREATE_CLIENT_REQUEST_CODE);	
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		ListView clientList = (ListView) findViewById(R.id.content_list);

		List<Client> clients = new ArrayList<Client>();

		// Rebuilt on every resume, including the one that follows onCreate, so the list includes
		// clients added in CreateClientActivity.
		for (Client c : suite.clients) {
			// Exclude deleted clients
			if (c.deleted != 1)
				clients.add(c);
		}
		clientList.setAdapter(new ClientArrayAdapter(this,
				R.layout.default_item, clients));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.client_list, menu);
		return true;
	}

	public void GoToCreateProject() {
		Intent intent = new Intent();
		this.setResult(Activity.RESULT_CANCELED, intent);
		finish();
		// animation for going back
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
	}

	public void GoToCreateClient() {

		Intent intent = new Intent(this, CreateClientActivity.class);
		// Started with request code 1, which onActivityResult does not handle, so this list stays
		// open and the new client appears through onResume.
		startActivityForResult(intent, 1);

		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CREATE_CLIENT_REQUEST_CODE) {
			// Client created
			Intent intent = new Intent();
			// On success the new client's id is passed straight through to this activity's caller,
			// using 0 if the extra is absent. Either way this list then closes.
			if (resultCode == RESULT_OK) {
				this.setResult(Activity.RESULT_OK, intent);
				intent.putExtra("client_id", data.getLongExtra("client_id", 0));
			} else {
				// Client creation aborted
				this.setResult(Activity.RESULT_CANCELED, intent);
			}
			this.finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			GoToCreateProject();
			return true;
		case R.id.menu_add_client:
			GoToCreateClient();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Back is handled like the home button and cancels the pick.
	 */
	@Override
	public void onBackPressed() {
		GoToCreateProject();
	}

}

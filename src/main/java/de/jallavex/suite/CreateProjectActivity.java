/*
 * Form that either creates a project or edits one, depending on whether the "project_id" extra
 * resolves to a project through SuiteService. In edit mode it fills the fields from the project
 * and offers a status spinner whose close and cancel choices ask for confirmation. On Done it
 * writes the fields back and calls updateProject. In creation mode Done calls addProject, and
 * createdProject later finishes the screen with the new id. A client must be picked through
 * ClientListActivity, and that choice also decides the logo shown. While unfocused, the rate field
 * carries a suffix taken from R.string.rate_hint, and every parse strips it again.
 */
package de.jallavex.suite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.AQuery;

import de.jallavex.suite.client.Client;
import de.jallavex.suite.client.ClientException;
import de.jallavex.suite.project.DBProject;
import de.jallavex.suite.project.Project;
import de.jallavex.suite.project.ProjectException;
import de.jallavex.suite.service.SuiteService;
import de.jallavex.suite.ui.DecimalDigitsInputFilter;
import de.jallavex.suite.ui.UIHelper;

import java.text.DecimalFormat;

public class CreateProjectActivity extends BaseActivity {

	protected SuiteApplication sapp = null;
	protected SuiteService suite = null;
	/**
	 * Request code that onActivityResult matches to take the client picked in ClientListActivity.
	 */
	private static final int CLIENT_LIST_REQUEST_CODE = 1032;
	/**
	 * The project being edited. Null means creation mode, which also selects the slide-down
	 * animations instead of slide-left when leaving.
	 */
	private Project project = null;
	/**
	 * When true, onBackPressed compares the form with the project and may ask to save. Back,
	 * createdProject, Delete and a "No" answer clear it, so the next back press leaves directly.
	 */
	private boolean checkChanges = true;
	private AQuery aq = null;
	/**
	 * False until the spinner's first selection callback, so selecting the project's stored status
	 * does not open a confirmation dialog.
	 */
	private boolean showStatusDialog = false;
	/**
	 * The client chosen for the project; CreateProject refuses to save while it is null.
	 */
	private Client client = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_project);

		sapp = SuiteApplication.getSuiteApplication();
		suite = sapp.suite;
		aq = new AQuery(this);

		Intent intent = getIntent();
		// A missing extra looks up id 0.
		project = suite.getProjectById(intent.getLongExtra("project_id", 0));

		if (project != null) {
			try {
				// Exceptions from reading the project's client are only printed. The client label
				// then stays unset, and saving is refused until a client is picked.
				setClient(project.getClient());
			} catch (ClientException e) {
				e.printStackTrace();
			} catch (ProjectException e) {
				e.printStackTrace();
			}

			aq.id(R.id.new_project_greeting_text).visibility(View.GONE);
			aq.id(R.id.projectName).text(project.getName());
			setTitle(getString(R.string.project));

			TextView name = (TextView) findViewById(R.id.name);
			TextView descr = (TextView) findViewById(R.id.description);
			TextView number = (TextView) findViewById(R.id.number);
			TextView rate = (TextView) findViewById(R.id.rate);
			TextView rspb = (TextView) findViewById(R.id.responsible);

			name.setText(project.getName());
			descr.setText(project.getDescription());
			number.setText(project.getNumber());

			// A rate of 0 shows an empty field. Any other rate is shown with two decimals, a comma
			// separator and the hint suffix; for example 12.5 becomes "12,50" followed by the
			// rate_hint text.
			if (project.getRate() == 0) {
				rate.setText("");
			} else {
				DecimalFormat df = new DecimalFormat("0.00");
				String ratef = df.format(project.getRate());
				rate.setText(ratef.replace('.', ',')
						+ getResources().getString(R.string.rate_hint));
			}
			rspb.setText(project.getResponsible());
			// The status value is used directly as the spinner position, and onBackPressed
			// compares it back the same way.
			aq.id(R.id.spStatus).setSelection((int) project.getStatus());
			if (!project.getLogo().equals("")) {
				aq.id(R.id.project_logo).image(project.getLogo());
			}

			final Spinner spinner = (Spinner) findViewById(R.id.spStatus);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parentView,
						View selectedItemView, int position, long id) {
					// Position 1 asks for confirmation with the project_close texts and position 2
					// with the project_cancel texts. OK keeps the choice and Cancel sets the
					// spinner back to position 0. No dialog appears on the first callback.
					if (position == 1 && showStatusDialog) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								CreateProjectActivity.this);
						builder.setMessage(R.string.project_close_message)
								.setTitle(R.string.project_close_title);
						builder.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {

									}
								});

						builder.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										spinner.setSelection(0);
									}
								});

						AlertDialog dialog = builder.create();

						dialog.show();
					}

					if (position == 2 && showStatusDialog) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								CreateProjectActivity.this);
						builder.setMessage(R.string.project_cancel_message)
								.setTitle(R.string.project_cancel_title);
						builder.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {

									}
								});

						builder.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										spinner.setSelection(0);
									}
								});

						AlertDialog dialog = builder.create();

						dialog.show();
					}
					// Set after the first callback so that only later selections raise dialogs.
					// Cancel's reset to position 0 also calls back here, but position 0 raises no
					// dialog.
					showStatusDialog = true;
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}

			});

			// The delete button stays visible only for an existing project while the service
			// reports offline.
			if (!suite.isOffline()) {
				aq.id(R.id.delete_project).visibility(View.GONE);
			}
		} else {
			aq.id(R.id.status_cont).visibility(View.GONE);
			aq.id(R.id.delete_project).visibility(View.GONE);
			aq.id(R.id.project_logo).visibility(View.GONE);
			aq.id(R.id.projectName).visibility(View.GONE);
		}

		final EditText rate = (EditText) findViewById(R.id.rate);
		// Limits what can be typed into the rate field using DecimalDigitsInputFilter with the
		// arguments 4 and 2.
		rate.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(4, 2) });

		rate.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus the hint suffix is removed so that only the number is edited. On losing
				// focus a non-empty value is parsed with its comma turned into a dot. A value of 0
				// clears the field, and any other value gets the suffix back; for example "7,5"
				// becomes "7,5" plus the rate_hint text.
				if (hasFocus) {
					// Focused
					Resources resources = getResources();
					rate.setHint(resources.getString(R.string.rate_hint));
					rate.setText(rate
							.getText()
							.toString()
							.replace(
									resources
											.getString(R.string.rate_hint),
									""));
				} else {
					// Not focussed
					rate.setHint("");
					if (!rate.getText().toString().equals("")) {
						double value = Double.valueOf(rate.getText().toString()
								.replace(',', '.'));

						if (value == 0) {
							rate.setText("");
						} else {
							rate.setText(rate.getText().toString()
									+ getResources().getString(
											R.string.rate_hint));
						}

					}
				}
			}
		});

		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.create_project, menu);
		return true;
	}

	public void Delete(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.project_delete_sure).setTitle(
				R.string.project_delete);

		final Activity activity = this;

		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

						boolean back = false;

						if (project == null)
							back = true;

						try {
							suite.deleteProjectById(project.getId());
						} catch (ProjectException e) {
							UIHelper.showError(activity, e.getMessage());
							return;
						}
						// After a successful delete, checkChanges is cleared so onBackPressed
						// leaves without comparing fields. A ProjectException shows its message
						// and keeps the screen open.
						checkChanges = false;
						activity.onBackPressed();
						if (back)
							activity.overridePendingTransition(
									R.anim.slide_in_down, R.anim.slide_out_down);
						else
							activity.overridePendingTransition(
									R.anim.slide_in_left, R.anim.slide_out_left);
					}
				});

		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

					}
				});

		AlertDialog dialog = builder.create();

		dialog.show();
	}

	public void CreateProject() {
		TextView name = (TextView) findViewById(R.id.name);
		TextView descr = (TextView) findViewById(R.id.description);
		TextView number = (TextView) findViewById(R.id.number);
		TextView rate = (TextView) findViewById(R.id.rate);
		TextView rspb = (TextView) findViewById(R.id.responsible);

		// Name and client are both required; each missing one shows its own error and nothing is
		// saved.
		if (name.getText().toString().equals("")) {
			UIHelper.showError(this, getResources().getString(R.string.please_enter_projectname));
			return;
		} else {
			if (client == null) {
				UIHelper.showError(this, getResources().getString(R.string.please_select_client));
				return;
			}
		}

		// Creation mode
		if (project == null) {
			// An empty rate field means 0. Otherwise the comma becomes a dot and the hint suffix
			// is removed before parsing, so "12,50" plus the suffix yields 12.5. The screen stays
			// open after addProject, and createdProject closes it.
			double rateD = 0;
			try {

				if (!rate.getText().toString().equals(""))
					rateD = Double.valueOf(rate.getText().toString()
							.replace(',', '.')
							.replace(
									getResources()
											.getString(R.string.rate_hint), ""));

				suite.addProject(this, rspb.getText().toString(), name.getText()
						.toString(), descr.getText().toString(), number.getText()
						.toString(), client.getId(), DBProject.OPENED, rateD);
			} catch (Exception e) {
				UIHelper.showError(this, e);
				return;
			}

		} else { // Editing mode
			// Fields are written to the project one at a time. If a setter or updateProject
			// throws, the error is shown and the screen stays open, and any values set before that
			// point remain on the project object.
			project.setResponsible(rspb.getText().toString());

			try {
				project.setName(name.getText().toString());
			} catch (Exception e) {
				UIHelper.showError(this, e);
				return;
			}

			project.setDescription(descr.getText().toString());
			project.setNumber(number.getText().toString());

			try {
				project.setClientId(client.getId());
			} catch (Exception e) {
				UIHelper.showError(this, e);
				return;
			}

			try {
				double rateD = 0;
				if (!rate.getText().toString().equals(""))
					rateD = Double.valueOf(rate.getText().toString()
							.replace(',', '.')
							.replace(
									getResources()
											.getString(R.string.rate_hint), ""));
				project.setRate(rateD);
			} catch (Exception e) {
				UIHelper.showError(this, e);
				return;
			}

			try {
				// The spinner position is stored as the status, matching how onCreate selects it.
				project.setStatus(aq.id(R.id.spStatus).getSelectedItemPosition());
				suite.updateProject(this, project);

			} catch (Exception e) {
				UIHelper.showError(this, e);
				return;
			}

			// Reached only when updateProject returned without throwing; Back skips the
			// unsaved-changes check.
			Back();
		}
	}

	public void Back() {
		checkChanges = false;
		onBackPressed();
	}

	/**
	 * Returns the new project's id with RESULT_OK under "project_id". If the stored project has no
	 * logo but the chosen client has one, the client's logo is copied and logoFromClient marks it
	 * as inherited, so a later client change can replace it.
	 */
	public void createdProject(long pid) {
		this.checkChanges = false;
		Project p = suite.getProjectById(pid);
		// Project has no logo of its own,
		// but it can inherit the logo from the client
		if (p.getLogo().equals("") && !client.getLogo().equals("")) {
			p.setLogo(client.getLogo());
			p.logoFromClient = true;
		}

		Intent intent = new Intent();
		this.setResult(RESULT_OK, intent);
		intent.putExtra("project_id", pid);
		finish();
		if (project == null)
			overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
		else
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	public void SelectClient(View v) {
		Intent intent = new Intent(this, ClientListActivity.class);
		startActivityForResult(intent, CLIENT_LIST_REQUEST_CODE);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
	}

	/**
	 * Null is ignored and the previous client is kept. The label shows the firm, or for a client
	 * without a firm the salutation, first name and last name joined by spaces. It turns black
	 * once a client is set.
	 */
	public void setClient(Client c) {
		if (c != null) {
			client = c;
			TextView cl = (TextView) findViewById(R.id.client);
			if (client.getFirm().equals(""))
				cl.setText(client.getPatronymic() + " " + client.getName()
						+ " " + client.getSurname());
			else
				cl.setText(client.getFirm());

			cl.setTextColor(getResources().getColor(android.R.color.black));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CLIENT_LIST_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				setClient(suite.getClientById(data.getLongExtra("client_id", 0)));
				// In creation mode the preview shows the client's logo or the empty placeholder.
				// In edit mode, a client without a logo clears the project logo and its inherited
				// mark. A client with a logo replaces the project logo only when that logo was
				// inherited, so a project's own logo is kept.
				if (project == null) { // Creation mode
					if (client.getLogo().isEmpty()) {
						aq.id(R.id.project_logo).image(
								this.getResources().getDrawable(
										R.drawable.empty_logo));
					} else {
						aq.id(R.id.project_logo).image(client.getLogo());
					}
				} else { // Editing mode
					// Project logo should be updated
					if (client.getLogo().isEmpty()) {
						aq.id(R.id.project_logo).image(
								this.getResources().getDrawable(
										R.drawable.empty_logo));

						// client doesn't have logo, so remove logo
						project.logoFromClient = false;
						project.setLogo("");
					} else if (project.logoFromClient) {
						aq.id(R.id.project_logo).image(client.getLogo());
						project.setLogo(client.getLogo());
						project.logoFromClient = true;
					}
				}
			}
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Home goes through onBackPressed, so it also gets the unsaved-changes check.
		case android.R.id.home:
			onBackPressed();
			return true;
		case R.id.menu_done:
			CreateProject();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		boolean changed = false;

		// Compares only for an existing project while checkChanges is set. The field's rate is
		// parsed as in CreateProject, and the stored rate is rounded to two decimals before
		// comparing; for example 7.126 becomes 7.13, so a field showing 7,13 counts as unchanged.
		if (checkChanges && project != null) {
			TextView name = (TextView) findViewById(R.id.name);
			TextView descr = (TextView) findViewById(R.id.description);
			TextView number = (TextView) findViewById(R.id.number);
			TextView rate = (TextView) findViewById(R.id.rate);
			TextView rspb = (TextView) findViewById(R.id.responsible);

			double rateD = 0;
			if (!rate.getText().toString().equals(""))
				rateD = Double.valueOf(rate
						.getText()
						.toString()
						.replace(',', '.')
						.replace(
								getResources().getString(R.string.rate_hint),
								""));

			double rateP = Math.round(project.getRate() * 100.0) / 100.0;

			// Any difference opens a save prompt and returns without leaving. Yes runs
			// CreateProject, which leaves through Back only if the update succeeds. No clears
			// checkChanges and calls this method again to leave. A client difference counts only
			// when a client is set.
			if (!project.getName().equals(name.getText().toString())
					|| (client != null && project.getClientId() != client.getId())
					|| !project.getDescription()
							.equals(descr.getText().toString())
					|| rateP != rateD
					|| !project.getNumber().equals(number.getText().toString())
					|| !project.getResponsible().equals(
							rspb.getText().toString())
					|| project.getStatus() != aq.id(R.id.spStatus)
							.getSelectedItemPosition()) {

				changed = true;

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.save_changes).setTitle(
						R.string.save_data);
				builder.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								CreateProject();
							}
						});
				builder.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								checkChanges = false;
								onBackPressed();
							}
						});

				AlertDialog dialog = builder.create();

				dialog.show();
				return;
			}

		}

		if (!changed) {
			// Leaves with slide-down animations in creation mode and slide-left animations in edit
			// mode.
			super.onBackPressed();
			if (project == null)
				overridePendingTransition(R.anim.slide_in_down,
						R.anim.slide_out_down);
			else
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_left);
		}
	}

}

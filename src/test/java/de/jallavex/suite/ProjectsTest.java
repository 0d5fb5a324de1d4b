/*
 * Checks the project screens in offline mode, where all data lives in the local store: the
 * overview with time and cost totals, creating and editing projects with their validations and
 * confirmations, deleting a project, the client picker and the task list. Each test seeds data
 * with the project and entry helpers, drives activities through the AppTestBase helpers and reads
 * the outcome back through DBProject, DBClient, DBTask, DBTime or suite().
 */
package de.jallavex.suite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;

import de.jallavex.suite.client.Client;
import de.jallavex.suite.client.DBClient;
import de.jallavex.suite.project.BaseProject;
import de.jallavex.suite.project.DBProject;
import de.jallavex.suite.project.Project;
import de.jallavex.suite.task.DBTask;
import de.jallavex.suite.time.DBTime;
import de.jallavex.suite.ui.DateHelper;

public class ProjectsTest extends AppTestBase {

	/**
	 * Joins a row's two text fields with " | " so one assertion covers both.
	 */
	private static String row(Activity activity, int position) {
		return rowText(activity, position, R.id.cat) + " | " + rowText(activity, position, R.id.cat2);
	}

	@Test
	public void overviewShowsTrackedTimeAndCostAndOpensEditing() throws Exception {
		offline();
		Project web = project("Website", 40);
		Project logo = project("Logo", 0);
		long today = DateHelper.getToday();
		// Website gets 60 and 30 minutes, 1h 30m, costing 1.5 × 40 = 60.00 €; Logo has rate 0,
		// shown as ? instead of a cost.
		entry(web, today + 3600, 60, "");
		entry(web, today + 7200, 30, "");
		entry(logo, today, 45, "");

		ProjectsActivity projects = start(ProjectsActivity.class, new Intent());
		// The amount is followed by a non-breaking space before the euro sign.
		assertEquals("Website | Firma Website 1h 30m / 60.00\u00a0€", row(projects, 0));
		assertEquals("Logo | Firma Logo 0h 45m / ?\u00a0€", row(projects, 1));

		clickRow(projects, R.id.content_list, 1);
		CreateProjectActivity edit = follow(projects, CreateProjectActivity.class);
		assertEquals("Logo", text(edit, R.id.name));
		menu(projects, R.id.menu_add_project);
		CreateProjectActivity create = follow(projects, CreateProjectActivity.class);
		// A new project must not show the status selector.
		assertEquals(View.GONE, create.findViewById(R.id.status_cont).getVisibility());
	}

	@Test
	public void createProjectNeedsNameAndClientAndKeepsTheRate() throws Exception {
		offline();
		project("Website", 40);
		CreateProjectActivity create = start(CreateProjectActivity.class, new Intent());
		// The name is validated before the client, each failure shown as a dialog.
		menu(create, R.id.menu_done);
		assertEquals(create.getString(R.string.please_enter_projectname), dialogMessage());
		type(create, R.id.name, "Shop");
		menu(create, R.id.menu_done);
		assertEquals(create.getString(R.string.please_select_client), dialogMessage());

		type(create, R.id.number, "P-7");
		type(create, R.id.responsible, "Anna");
		View rate = create.findViewById(R.id.rate);
		// Focus moves into and out of the rate field, after which the hint suffix must be
		// appended; 12,5 uses a decimal comma.
		rate.requestFocus();
		type(create, R.id.rate, "12,5");
		create.findViewById(R.id.name).requestFocus();
		assertEquals("12,5" + create.getString(R.string.rate_hint), text(create, R.id.rate));
		// 123456 must be refused and leave the field empty, while the text with its hint suffix is
		// accepted and stored as 12.5.
		type(create, R.id.rate, "123456");
		assertEquals("", text(create, R.id.rate));
		type(create, R.id.rate, "12,5" + create.getString(R.string.rate_hint));

		click(create, R.id.client);
		ClientListActivity clients = follow(create, ClientListActivity.class);
		clickRow(clients, R.id.content_list, 0);
		returnResult(create, clients);
		menu(create, R.id.menu_done);
		assertTrue(create.isFinishing());
		// Index 1, because the project seeded first takes index 0.
		Project stored = DBProject.getAll(suite().user).get(1);
		assertEquals("Shop", stored.getName());
		assertEquals("P-7", stored.getNumber());
		assertEquals(12.5, stored.getRate(), 0.001);

		CreateProjectActivity edit = start(CreateProjectActivity.class, new Intent().putExtra("project_id", stored.getId()));
		// Reopened, the rate must show two decimals and the hint, so 12.5 becomes 12,50.
		assertEquals("12,50" + create.getString(R.string.rate_hint), text(edit, R.id.rate));
	}

	@Test
	public void editingAskForConfirmationOfStatusAndUnsavedChanges() throws Exception {
		offline();
		Project project = project("Website", 40);
		CreateProjectActivity edit = start(CreateProjectActivity.class, new Intent().putExtra("project_id", project.getId()));
		Spinner status = (Spinner) edit.findViewById(R.id.spStatus);
		// Status 1 asks to close the project and refusing resets the spinner to 0; status 2 asks
		// to cancel, which is accepted and later stored as CANCELED.
		status.setSelection(1);
		idle();
		assertEquals(edit.getString(R.string.project_close_message), dialogMessage());
		pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(0, status.getSelectedItemPosition());
		status.setSelection(2);
		idle();
		assertEquals(edit.getString(R.string.project_cancel_message), dialogMessage());
		pressDialogButton(AlertDialog.BUTTON_POSITIVE);

		type(edit, R.id.name, "Webshop");
		// Back with an unsaved name asks to save; confirming stores both the new name and the
		// accepted status.
		edit.onBackPressed();
		idle();
		assertEquals(edit.getString(R.string.save_changes), dialogMessage());
		pressDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(edit.isFinishing());
		Project stored = DBProject.getById(suite().user, project.getId());
		assertEquals("Webshop", stored.getName());
		assertEquals(BaseProject.CANCELED, stored.getStatus());
	}

	@Test
	public void deletingAProjectTakesItsTasksAndTimes() throws Exception {
		offline();
		Project project = project("Website", 40);
		Project other = project("Logo", 40);
		// The project gets a task and an entry, while the entry of the other project must survive
		// the deletion.
		suite().addTask("Entwurf", "", 0, project.getId(), 0);
		entry(project, DateHelper.getToday(), 60, "");
		entry(other, DateHelper.getToday(), 30, "");

		CreateProjectActivity edit = start(CreateProjectActivity.class, new Intent().putExtra("project_id", project.getId()));
		click(edit, R.id.delete_project);
		assertEquals(edit.getString(R.string.project_delete_sure), dialogMessage());
		pressDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(edit.isFinishing());
		assertNull(DBProject.getById(suite().user, project.getId()));
		assertEquals(0, DBTask.getAll(suite().user).size());
		assertEquals(1, DBTime.getAll(suite().user).size());
		assertEquals(other.getId(), DBTime.getAll(suite().user).get(0).getProjectId());
	}

	@Test
	public void clientPickerLeavesOutDeletedClientsAndCreatesClientsByItsRules() throws Exception {
		offline();
		// The first client is marked deleted, so the picker must list only the second project's
		// client.
		project("Website", 40).getClient().deleted = 1;
		Client kept = project("Logo", 40).getClient();
		ClientListActivity clients = start(ClientListActivity.class, new Intent());
		ListView list = (ListView) clients.findViewById(R.id.content_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(kept, list.getAdapter().getItem(0));

		menu(clients, R.id.menu_add_client);
		CreateClientActivity create = follow(clients, CreateClientActivity.class);
		menu(create, R.id.menu_done);
		// The first name is checked before the surname.
		assertEquals(create.getString(R.string.please_enter_required), dialogMessage());
		type(create, R.id.name, "Eva");
		menu(create, R.id.menu_done);
		assertEquals(create.getString(R.string.please_enter_required_lastname), dialogMessage());
		type(create, R.id.surname, "Berg");
		((Spinner) create.findViewById(R.id.patronymic)).setSelection(1);
		// Salutation position 1 must be stored as Ms. in the database, while the application model
		// reports the short form at the same index, which starts the new client's row.
		menu(create, R.id.menu_done);
		assertTrue(create.isFinishing());
		long id = shadowOf(create).getResultIntent().getLongExtra("client_id", 0);
		assertEquals("Ms.", DBClient.getById(suite().user, id).getPatronymic());
		assertEquals(create.getResources().getStringArray(R.array.salutation_short)[1], suite().getClientById(id).getPatronymic());
		clients.onResume();
		// Row 1, as the kept client stays in row 0.
		assertEquals("Fr. Eva Berg", rowText(clients, 1, R.id.cat));
	}

	@Test
	public void tasksOfAProjectAreListedCreatedAndPicked() throws Exception {
		offline();
		Project project = project("Website", 40);
		project("Logo", 40);
		// A task of the other project must not appear in this project's list.
		suite().addTask("Andere", "", 0, suite().projects.get(1).getId(), 0);
		TaskListActivity tasks = start(TaskListActivity.class, new Intent().putExtra("project_id", project.getId()));
		// The task list adds tasks through its menu_add_client item.
		menu(tasks, R.id.menu_add_client);
		CreateTaskActivity create = follow(tasks, CreateTaskActivity.class);
		menu(create, R.id.menu_done);
		assertEquals(create.getString(R.string.please_enter_taskname), dialogMessage());
		type(create, R.id.name, "Entwurf");
		type(create, R.id.description, "erste Skizzen");
		menu(create, R.id.menu_done);
		assertTrue(create.isFinishing());

		tasks.onResume();
		ListView list = (ListView) tasks.findViewById(R.id.content_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Entwurf | erste Skizzen", row(tasks, 0));
		// Clicking a task must return its stored id as the result.
		clickRow(tasks, R.id.content_list, 0);
		assertEquals(DBTask.getAllByProjectId(suite().user, project.getId()).get(0).getId(),
				shadowOf(tasks).getResultIntent().getLongExtra("task_id", 0));
	}
}

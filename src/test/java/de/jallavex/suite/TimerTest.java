package de.jallavex.suite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import de.jallavex.suite.time.BaseTime;
import de.jallavex.suite.time.DBTime;
import de.jallavex.suite.time.Time;

import java.util.List;

public class TimerTest extends AppTestBase {

	@Test
	public void timerStartsThroughThePickersAndStopsIntoAStoredEntry() throws Exception {
		MainActivity main = offline();
		click(main, R.id.timer_img);
		ProjectListActivity list = follow(main, ProjectListActivity.class);
		CreateProjectActivity create = follow(list, CreateProjectActivity.class);
		((EditText) create.findViewById(R.id.name)).setText("Website");
		click(create, R.id.client);
		ClientListActivity clients = follow(create, ClientListActivity.class);
		CreateClientActivity newClient = follow(clients, CreateClientActivity.class);
		((EditText) newClient.findViewById(R.id.firm)).setText("Muster GmbH");
		menu(newClient, R.id.menu_done);
		returnResult(clients, newClient);
		returnResult(create, clients);
		menu(create, R.id.menu_done);
		returnResult(list, create);
		returnResult(main, list);

		SuiteApplication sapp = SuiteApplication.getSuiteApplication();
		Time running = sapp.suite.currentTime;
		assertEquals(BaseTime.STARTED, DBTime.getByStatus(sapp.suite.user, BaseTime.STARTED).getStatus());
		assertEquals("Website", ((EditText) main.findViewById(R.id.project_name)).getText().toString());
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		final TextView clock = (TextView) main.findViewById(R.id.timer_text);
		running.setStartdate(running.getStartdate() - 65);
		waitFor(() -> clock.getText().toString().startsWith("00h 01m"));

		click(main, R.id.timer_img);
		assertNull(sapp.suite.currentTime);
		assertEquals(main.getString(R.string.time_done), dialogMessage());
		List<Time> stored = DBTime.getAll(sapp.suite.user);
		assertEquals(1, stored.size());
		assertEquals(BaseTime.STOPPED, stored.get(0).getStatus());
		assertNotEquals(0, stored.get(0).getEnddate());
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}
}

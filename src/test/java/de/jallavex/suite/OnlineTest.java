package de.jallavex.suite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class OnlineTest extends AppTestBase {

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void loginChecksItsDetailsAndCredentialsThenLoadsTheAccount() throws Exception {
		String name = unique("Website");
		serverProject(session("anna", "geheim1"), name, 40);
		LoadingActivity loading = start(LoadingActivity.class, new Intent());
		idleFor(1000);
		LoginActivity login = follow(loading, LoginActivity.class);
		click(login, R.id.login);
		assertEquals(login.getString(R.string.login_no_details), dialogMessage());
		type(login, R.id.loginText, "anna");
		type(login, R.id.passwordText, "falsch");
		click(login, R.id.login);
		waitForMessage("Login oder Passwort falsch");

		type(login, R.id.passwordText, "geheim1");
		click(login, R.id.login);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		follow(login, MainActivity.class);
		assertEquals("anna", prefs().getString("login", ""));
		assertFalse(suite().isOffline());
		assertTrue(suite().projects.stream().anyMatch(p -> p.getName().equals(name)));
	}

	@Test
	public void aSavedLoginLogsInAtLaunchAndAStaleOneLeadsToLogin() {
		prefs().edit().putString("login", "anna").putString("pass", "geheim1").commit();
		LoadingActivity loading = start(LoadingActivity.class, new Intent());
		idleFor(1000);
		waitFor(() -> shadowOf(loading).peekNextStartedActivity() != null);
		follow(loading, MainActivity.class);
		assertEquals("anna", suite().user.getLogin());

		prefs().edit().putString("pass", "veraltet").commit();
		LoadingActivity stale = start(LoadingActivity.class, new Intent());
		idleFor(1000);
		waitFor(() -> shadowOf(stale).peekNextStartedActivity() != null);
		follow(stale, LoginActivity.class);
	}

	@Test
	public void forgottenPasswordIsRequestedForAKnownAddressOnly() {
		LoginActivity login = start(LoginActivity.class, new Intent());
		click(login, R.id.password_recovery_button);
		PasswordActivity password = follow(login, PasswordActivity.class);
		type(password, R.id.emailText, "niemand@example.de");
		click(password, R.id.forgot);
		waitForMessage("E-Mail-Adresse unbekannt");
		type(password, R.id.emailText, "Anna.Schmidt@example.de");
		click(password, R.id.forgot);
		waitForMessage(password.getString(R.string.pass_requested));
	}

	@Test
	public void pushRegistrationIsStoredByTheServerAndLogoutUnsetsIt() throws Exception {
		String session = session("anna", "geheim1");
		MainActivity main = online("anna", "geheim1");
		SharedPreferences gcm = main.getSharedPreferences(MainActivity.class.getSimpleName(), 0);
		waitFor(() -> !gcm.getString(MainActivity.PROPERTY_REG_ID, "").isEmpty());
		String id = gcm.getString(MainActivity.PROPERTY_REG_ID, "");
		waitFor(() -> id.equals(String.valueOf(serverToken(session))));

		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		assertEquals("anna", drawer.getAdapter().getItem(0));
		assertEquals(main.getString(R.string.logout), drawer.getAdapter().getItem(6));
		clickRow(main, R.id.left_drawer, 2);
		idleFor(300);
		ProjectsActivity projects = follow(main, ProjectsActivity.class);
		waitFor(() -> suite().loadedProjects);
		clickRow(projects, R.id.left_drawer, 6);
		idleFor(300);
		LoginActivity login = follow(projects, LoginActivity.class);
		assertEquals("anna", text(login, R.id.loginText));
		assertEquals("", prefs().getString("login", "x"));
		waitFor(() -> serverToken(session) == JSONObject.NULL);
	}

	private static Object serverToken(String session) {
		try {
			return result(session, "token");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}

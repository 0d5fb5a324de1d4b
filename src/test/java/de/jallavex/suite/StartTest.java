package de.jallavex.suite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

	@Test
	public void launchWithoutSavedLoginOpensLogin() {
		LoadingActivity loading = start(LoadingActivity.class, new Intent());
		idleFor(1000);
		follow(loading, LoginActivity.class);
		assertTrue(loading.isFinishing());
	}

	@Test
	public void offlineOpensMainScreenOnTheLocalDatabase() {
		offline();
		assertTrue(suite().isOffline());
		assertEquals(0, suite().projects.size());
	}

	@Test
	public void mainScreenRecreatedWithoutASuiteStillDrawsItsMenu() {
		MainActivity main = start(MainActivity.class, new Intent());
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		TextView timerRow = (TextView) drawer.getAdapter().getView(1, null, drawer).findViewById(R.id.drawer_text1);
		assertEquals(main.getResources().getStringArray(R.array.left_menu)[1], timerRow.getText().toString());
	}

	@Test
	public void createAccountOpensTheBrowserOrSaysThereIsNone() {
		LoginActivity login = start(LoginActivity.class, new Intent());
		click(login, R.id.create_account);
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(login.getString(R.string.no_browser_installed), dialogMessage());

		IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
		browser.addDataScheme("https");
		browser.addCategory(Intent.CATEGORY_DEFAULT);
		ComponentName component = new ComponentName("org.example.browser", "org.example.browser.Main");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, browser);
		click(login, R.id.create_account);
		Intent opened = shadowOf(login).getNextStartedActivity();
		assertEquals(Uri.parse(login.getString(R.string.create_account_url)), opened.getData());
	}
}

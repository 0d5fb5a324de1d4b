package de.jallavex.suite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void launchWithoutSavedLoginOpensLogin() {
		LoadingActivity loading = start(LoadingActivity.class, new Intent());
		idleFor(1000);
		follow(loading, LoginActivity.class);
		assertTrue(loading.isFinishing());
	}

	@Test
	public void offlineOpensMainScreen() {
		MainActivity main = offline();
		assertEquals(null, main.findViewById(R.id.manual_done).getVisibility() == 0 ? "shown" : null);
	}
}

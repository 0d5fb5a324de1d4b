package de.jallavex.suite;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's built-in TabHost shadow neither fills the TabWidget nor skips selecting the tab
 * already shown, as the platform does. These empty shadows replace it and its TabSpec's, so the real TabHost runs.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}

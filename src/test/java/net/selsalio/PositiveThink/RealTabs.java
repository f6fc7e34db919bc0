package net.selsalio.PositiveThink;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost, TabSpec and TabActivity shadows keep a make-believe tab list outside the
 * view tree; these let Android's real tabs run instead (robolectric.properties).
 */
public class RealTabs {

	/**
	 * With no methods of their own, these shadows leave the real TabHost, TabSpec and TabActivity
	 * code to run.
	 */
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(TabActivity.class)
	public static class Activity extends ShadowActivity {
	}
}

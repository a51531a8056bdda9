/*
 * Turns on the action bar's Up affordance for an activity, and does nothing below Honeycomb or
 * when the activity has no action bar.
 */
package jp.telvotix.imxs.servicekiller;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;

public class ActionBarHelper {
	public static void enableHomeAsUp(Activity a) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ActionBar actionBar = a.getActionBar();
			if (actionBar != null) {
				int type = ActionBar.DISPLAY_HOME_AS_UP;
				actionBar.setDisplayOptions(type, type);
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
		}
	}
}

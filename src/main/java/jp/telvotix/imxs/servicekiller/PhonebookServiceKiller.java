/*
 * Kill strategy used for one particular service. It kills background processes of the contacts
 * package and of the service's own package, then stops the service and tries a second stop to
 * detect a binding. It returns the same codes ServiceKiller uses: 0 stopped, 1 failed, 2 not
 * running, 3 bound.
 */
package jp.telvotix.imxs.servicekiller;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import jp.telvotix.imxs.servicekiller.util.Logger;

public class PhonebookServiceKiller extends ServiceKillStrategy {

	public PhonebookServiceKiller(Context context) {
		super(context);
	}

	@Override
	public int kill( ServiceItem item ){
		ActivityManager activityManager = (ActivityManager)
				this.context.getSystemService(Context.ACTIVITY_SERVICE);
		try {
			// The contacts package is killed before the service's own package; any exception from
			// either call ends the kill with 1 before stopService is tried.
			activityManager.killBackgroundProcesses("com.android.contacts");
			Logger.log("killBackgroundProcess(" + item.getPackageName() + ")");
			activityManager.killBackgroundProcesses(item.getPackageName());
			Logger.log("killBackgroundProcess(" + item.getPackageName() + ")");
		} catch ( Exception ex ){
			Logger.logError(ex.getMessage());
			return 1;
		}
		
        Intent intent = new Intent();
		intent.setClassName(item.getPackageName(), item.getClassName());
		
		int result;
		try {
			// stopService returns true only when a running service was stopped, so false maps to
			// 2, not running.
			if ( context.stopService( intent ) != true ){
				// not running
				result = 2;
			} else {
				result = 0;
			}
		} catch ( Exception ex ){
			Logger.logError(ex.getMessage());
			result = 1;
		}

		if ( result != 0 ){
			return result;
		}
		
		// A second stop is tried only after a first stop succeeded. If it also returns true, the
		// service was still running after being stopped, so 3 is returned; otherwise result, which
		// is 0 here, is returned.
		try {
			// still running after being stopped: it has been bound
			return ( context.stopService( intent ) == true ) ? 3 : result;
		} catch ( Exception ex ){
			Logger.logError(ex.getMessage());
			return 1;
		}
	}
}

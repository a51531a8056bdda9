package jp.telvotix.imxs.servicekiller.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import jp.telvotix.imxs.servicekiller.util.Logger;

/**
 * Runs a kill cycle when a package is added.
 */
public class PackageAddedReceiver extends KillReceiver {

	@Override
	public IntentFilter getIntentFilter() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		// Package broadcasts carry the package as a "package:" URI.
		filter.addDataScheme("package");
		return filter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.log("PackageAddedReceiver.onReceive() called");
		AlarmReceiver.startKillCycle(context);
	}
}

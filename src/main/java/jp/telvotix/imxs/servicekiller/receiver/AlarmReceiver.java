/*
 * Turns a broadcast into a kill-cycle request by starting ServiceKillerService with the command
 * extra set to 1. The one-shot subclass inherits onReceive, and the package receivers call
 * startKillCycle directly.
 */
package jp.telvotix.imxs.servicekiller.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.telvotix.imxs.servicekiller.ServiceKillerService;
import jp.telvotix.imxs.servicekiller.util.Logger;

/**
 * Fired by the periodic alarm of AbstractAlarmExecutor.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.log("AlarmReceiver.onReceive() called");
		startKillCycle(context);
	}

	/**
	 * Command 1 makes ServiceKillerService run one kill cycle.
	 */
	static void startKillCycle(Context context) {
		Intent service = new Intent(context, ServiceKillerService.class);
		service.putExtra("command", 1);
		// startService gives null when the service is not found; only a log line records that.
		if (context.startService(service) == null) {
			Logger.logError("startService() failed");
		}
	}
}

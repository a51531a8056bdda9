package jp.telvotix.imxs.servicekiller.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.telvotix.imxs.servicekiller.PeriodicKillExecutor;
import jp.telvotix.imxs.servicekiller.ServiceKillerService;
import jp.telvotix.imxs.servicekiller.SettingValues;
import jp.telvotix.imxs.servicekiller.util.Logger;

/**
 * At boot, with auto kill and start on boot on, starts the killer service as the list screen does
 * at launch, the periodic alarm when it is on, and the one-shot kill after the boot delay in
 * seconds when boot kill is on.
 */
public class BootCompletedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.log("BootCompletedReceiver.onReceive() called");
		SettingValues settings = new SettingValues();
		settings.loadSettings(context);
		if (!settings.autoKillEnabled || !settings.startOnBoot) {
			return;
		}

		Intent service = new Intent(context, ServiceKillerService.class);
		if (context.startService(service) == null) {
			Logger.logError("startService() failed");
		}

		PeriodicKillExecutor executor = new PeriodicKillExecutor(context);
		if (settings.periodicKillEnabled) {
			// minutes to milliseconds
			executor.startPeriodicKill(settings.autoKillInterval * 60 * 1000);
		}
		if (settings.bootCompletedKill) {
			executor.setOneShotKill(settings.bootCompletedKillDelay * 1000);
		}
	}
}

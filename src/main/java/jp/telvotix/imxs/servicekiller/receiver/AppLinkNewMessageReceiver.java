package jp.telvotix.imxs.servicekiller.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import jp.telvotix.imxs.servicekiller.PeriodicKillExecutor;
import jp.telvotix.imxs.servicekiller.SettingValues;
import jp.telvotix.imxs.servicekiller.util.Logger;

/**
 * On a new message of the carrier mail app, sets the one-shot kill after the delay in seconds
 * from "app_link_new_message_kill_delay".
 */
public class AppLinkNewMessageReceiver extends KillReceiver {
	public static final String ACTION_NEW_MESSAGE =
			"jp.co.nttdocomo.carriermail.APP_LINK_RECEIVED_MESSAGE";

	@Override
	public IntentFilter getIntentFilter() {
		return new IntentFilter(ACTION_NEW_MESSAGE);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.log("AppLinkNewMessageReceiver.onReceive() called");
		SettingValues settings = new SettingValues();
		settings.loadSettings(context);
		PeriodicKillExecutor executor = new PeriodicKillExecutor(context);
		executor.setOneShotKill(settings.appLinkNewMessageKillDelay * 1000);
	}
}

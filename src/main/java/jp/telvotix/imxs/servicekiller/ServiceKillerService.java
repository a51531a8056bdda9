/*
 * Background service that keeps broadcast receivers registered according to the settings and runs
 * commands sent in the "command" int extra: 1 runs one kill cycle, 2 re-registers the receivers,
 * and anything else only updates the icon. The receivers list records everything registered so
 * unregisterReceivers can undo it. onDestroy hides the status icon and unregisters the receivers,
 * and every start returns START_STICKY.
 */
package jp.telvotix.imxs.servicekiller;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;

import jp.imxs.skr.servicekiller.R;
import jp.telvotix.imxs.servicekiller.receiver.AppLinkNewMessageReceiver;
import jp.telvotix.imxs.servicekiller.receiver.KillReceiver;
import jp.telvotix.imxs.servicekiller.receiver.PackageAddedReceiver;
import jp.telvotix.imxs.servicekiller.receiver.PackageRestartedReceiver;
import jp.telvotix.imxs.servicekiller.util.Logger;
import jp.telvotix.imxs.servicekiller.util.Settings;

public class ServiceKillerService extends Service {

	/**
	 * registerReceivers adds every receiver it registers here, and unregisterReceivers walks this
	 * list to undo them.
	 */
	private ArrayList<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();

	/**
	 * Each enabled setting adds its receivers. Callers unregister first, as command 2 does, so
	 * each receiver type is registered at most once.
	 */
	private void registerReceivers() {
		Settings settings = new Settings(this);

		if (settings.getBoolean("app_link_new_message_kill", R.bool.appLinkNewMessageKillEnableDefault)) {
			KillReceiver br = new AppLinkNewMessageReceiver();
			registerReceiver(br, br.getIntentFilter());
			receivers.add(br);
		}

		if (settings.getBoolean("package_changed_kill", R.bool.packageChangedKillDefault)) {
			KillReceiver br = new PackageAddedReceiver();
			registerReceiver(br, br.getIntentFilter());
			receivers.add(br);
			br = new PackageRestartedReceiver();
			registerReceiver(br, br.getIntentFilter());
			receivers.add(br);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Logger.log(this, "ServiceKillerService.onCreated() called");

		registerReceivers();
	}

	@Override
	public void onDestroy() {
		Logger.log(this, "ServiceKillerService.onDestroy() called");

		updateIcon(false);
		unregisterReceivers();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		
		Logger.log(this, "ServiceKillerService.onStartCommand() called");

		// A null intent, which a sticky restart can deliver, or a missing extra becomes command 0,
		// which only updates the icon.
		int command = 0;
		if (intent != null) {
			command = intent.getIntExtra("command", 0);
		}

		Logger.log("command = " + Integer.toString(command));

		switch (command) {
		case 1:
			// run a kill cycle
			ServiceKiller sk = new ServiceKiller(this);
			sk.runKillCycle();
			break;
		case 2:
			// reload the receivers
			updateIcon(true);
			unregisterReceivers();
			registerReceivers();
			// Returns early, because the icon was already updated at the start of this case.
			return START_STICKY;
		}

		// Command 1 and unknown commands both end here.
		updateIcon(true);

		return START_STICKY;
	}

	/**
	 * When show is true, icon 0 is shown, otherwise the icon is hidden. With "icon_enable" off,
	 * the icon is always hidden.
	 */
	private void updateIcon(boolean show) {
		Settings settings = new Settings(this);
		IconManager im = new IconManager(this);
		
		if (!settings.getBoolean("icon_enable", R.bool.iconEnableDefault)) {
			im.hideIcon();
			return;
		}
		
		if (show) {
			im.showIcon(0);
		} else {
			im.hideIcon();
		}
	}

	private void unregisterReceivers() {
		for (BroadcastReceiver r : receivers) {
			unregisterReceiver(r);
		}
		// Clearing the list lets a later registerReceivers start from empty.
		receivers.clear();
	}
}

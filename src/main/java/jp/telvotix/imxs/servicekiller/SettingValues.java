/*
 * Holds the app's preferences as plain public fields read through Settings: a caller creates an
 * instance, calls loadSettings once, then reads the fields, as the boot and new-message receivers
 * do. Nothing is written back, so a later preference change needs a fresh load.
 */
package jp.telvotix.imxs.servicekiller;

import android.content.Context;

import jp.imxs.skr.servicekiller.R;
import jp.telvotix.imxs.servicekiller.util.Settings;

/**
 * A snapshot of preferences. The fields keep Java defaults (false, 0) until loadSettings is
 * called.
 */
public class SettingValues {
	public boolean autoKillEnabled;
	public boolean startOnBoot;
	public boolean iconEnabled;
	public boolean successNotif;
	public boolean failedNotif;
	public boolean periodicKillEnabled;
	/**
	 * Minutes between periodic kills; BootCompletedReceiver multiplies it by 60 * 1000, so 15
	 * becomes 900000 ms.
	 */
	public long autoKillInterval;
	public boolean bootCompletedKill;
	/**
	 * Seconds to wait after boot before the one-shot kill; 30 becomes a 30000 ms delay.
	 */
	public long bootCompletedKillDelay;
	public boolean appLinkNewMessageKill;
	/**
	 * Seconds to wait after a new carrier-mail message before the one-shot kill, turned into
	 * milliseconds by multiplying by 1000.
	 */
	public long appLinkNewMessageKillDelay;
	
	/**
	 * Each key falls back to the resource default beside it. Long values take their defaults from
	 * string resources.
	 */
	public void loadSettings( Context context ){
		Settings s = new Settings(context);
		
		this.autoKillEnabled = s.getBoolean("auto_kill_enable",
				R.bool.autoKillEnableDefault);
		this.autoKillInterval = s.getLong("auto_kill_interval",
				R.string.autoKillIntervalDefault);
		this.periodicKillEnabled = s.getBoolean("periodic_kill_enable",
				R.bool.periodicKillEnableDefault);
		this.startOnBoot = s.getBoolean("start_on_boot",
				R.bool.startOnBootDefault);
		this.iconEnabled = s.getBoolean("icon_enable",
				R.bool.iconEnableDefault);
		this.successNotif = s.getBoolean("success_notif",
				R.bool.successNotificationEnableDefault);
		this.failedNotif = s.getBoolean("failed_notif",
				R.bool.failedNotificationEnableDefault);
		this.bootCompletedKill = s.getBoolean("boot_completed_kill",
				R.bool.bootCompletedKillEnableDefault);
		this.bootCompletedKillDelay = s.getLong("boot_completed_kill_delay",
				R.string.bootCompletedKillDelayDefault);
		this.appLinkNewMessageKill = s.getBoolean("app_link_new_message_kill",
				R.bool.appLinkNewMessageKillEnableDefault);
		this.appLinkNewMessageKillDelay = s.getLong("app_link_new_message_kill_delay",
				R.string.appLinkNewMessageKillDelayDefault);
	}
}

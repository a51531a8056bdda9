/*
 * Schedules and cancels AlarmManager broadcasts to two receivers: a repeating wake-up alarm aimed
 * at AlarmReceiver and a single wake-up alarm aimed at OneShotAlarmReceiver. Each public method
 * builds a fresh PendingIntent with request code 0 for its receiver. Extras are not part of
 * PendingIntent matching, so each cancel method finds the alarm that the matching start method set
 * and passes it to the private cancelAlarm helper. The only state is the Context that subclasses
 * pass in.
 */
package jp.telvotix.imxs.servicekiller;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import jp.telvotix.imxs.servicekiller.receiver.AlarmReceiver;
import jp.telvotix.imxs.servicekiller.receiver.OneShotAlarmReceiver;
import jp.telvotix.imxs.servicekiller.util.Logger;

public abstract class AbstractAlarmExecutor {

	protected Context context;

	protected AbstractAlarmExecutor(Context context) {
		Logger.log("ServiceKiller() called");
		this.context = context;
	}

	/**
	 * Cancelling needs a PendingIntent that matches the one the alarm was set with, so callers
	 * rebuild it with the same receiver class and request code 0.
	 */
	private void cancelAlarm(PendingIntent pendingIntent) {
		Logger.log("AbstractAlarmExecutor.cancel() called");
		AlarmManager manager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		manager.cancel(pendingIntent);
	}

	public void cancelPeriodicRun() {
		Logger.log("AbstractAlarmExecutor.cancelPeriodicRun() called");
		Intent intent = new Intent(context, AlarmReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, 0);
		cancelAlarm(pendingIntent);
		Logger.log(context, "call AlarmManager.cancel(AlarmReceiver)");
	}

	public void setOneShotKill(long delay) {
		Logger.log("AbstractAlarmExecutor.setOneShotKill() called");
		Intent intent = new Intent(context, OneShotAlarmReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, 0);
		AlarmManager manager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// The delay is in milliseconds and is added to wall-clock time to match RTC_WAKEUP; a
		// delay of 300000 fires five minutes from now and logs "300 sec.".
		long when = System.currentTimeMillis() + delay;
		manager.set(AlarmManager.RTC_WAKEUP, when, pendingIntent);
		long seconds = delay / 1000;
		Logger.log(context, "call AlarmManager.set() with delay "
				+ Long.toString(seconds) + " sec.");
	}

	public void cancelOneShotRun() {
		Logger.log("AbstractAlarmExecutor.cancelOneShotRun() called");
		Intent intent = new Intent(context, OneShotAlarmReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, 0);
		cancelAlarm(pendingIntent);
		Logger.log(context, "call AlarmManager.cancel(OneShotAlarmReceiver)");
	}

	public void startPeriodicKill(long delay) {
		Logger.log("AbstractAlarmExecutor.startPeriodicKill() called");
		Intent intent = new Intent(context, AlarmReceiver.class);
		// The "one_shot" extra does not take part in PendingIntent matching, so
		// cancelPeriodicRun's plain Intent still finds this alarm.
		intent.putExtra("one_shot", false);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, 0);
		AlarmManager manager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		// The same delay is both the first trigger offset and the repeat interval; a delay of
		// 1800000 logs 1800 sec and 30 min. Inexact repeating lets the system batch the alarm, so
		// firing times may drift.
		long when = System.currentTimeMillis() + delay;
		manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, when, delay,
				pendingIntent);
		long seconds = delay / 1000;
		Logger.log(context, "call AlarmManager.setInexactRepeating()"
				+ " with delay " + Long.toString(seconds) + " sec."
				+ " ," + "interval " + Long.toString(seconds / 60) + " min.");
	}
}

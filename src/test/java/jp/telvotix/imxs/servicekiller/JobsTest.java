/*
 * End-to-end tests that drive the app through Robolectric controllers and broadcasts: the list
 * with its taps, long-press menu and kill button, the details and log screens, the cautions and
 * settings screens, the killer service with its alarms and receivers, and the boot path. Each test
 * arranges phone state with the AppTestBase helpers, triggers the job as Android would, and reads
 * back rows, logs, notifications, alarms or started services.
 */
package jp.telvotix.imxs.servicekiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.imxs.skr.servicekiller.R;
import jp.telvotix.imxs.servicekiller.receiver.AppLinkNewMessageReceiver;
import jp.telvotix.imxs.servicekiller.receiver.OneShotAlarmReceiver;

/**
 * One test a job, each run the way Android runs the app.
 */
public class JobsTest extends AppTestBase {

	@Test
	public void listMergesRunningAndStoredServicesSortedWithLabelsAndColours() {
		install(PKG, "Mail", CLS, true);
		setRunning(running(PKG, CLS), running("com.example.a", "com.example.a.Alpha"));
		store("com.example.z", "com.example.z.Zeta", true);
		store("com.example.y", "com.example.y.Gone", false);
		ServiceListActivity activity = startList();
		ListView list = list(activity);

		// Alpha and Mail run and Zeta is stored checked; Gone is stored but neither runs nor is
		// checked, so it is left out and three rows remain, in the order Alpha, Mail, Zeta.
		assertEquals(3, list.getAdapter().getCount());
		View mail = row(list, 1);
		assertEquals("Mail", cell(mail, R.id.app_label_text));
		assertEquals(CLS, cell(mail, R.id.class_name_text));
		// A running service's label takes the running colour; Zeta, stored but not running, takes
		// the stopped one.
		assertEquals(app.getColor(R.color.running),
				((TextView) mail.findViewById(R.id.app_label_text)).getCurrentTextColor());
		View zeta = row(list, 2);
		assertEquals("com.example.z.Zeta", cell(zeta, R.id.class_name_text));
		assertEquals(app.getColor(R.color.stopped),
				((TextView) zeta.findViewById(R.id.app_label_text)).getCurrentTextColor());
		assertTrue(((CheckBox) zeta.findViewById(R.id.check_box)).isChecked());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());

		setRunning(running(PKG, CLS));
		// After the reload only Mail runs; Alpha drops and Zeta stays because it is stored
		// checked, giving two rows.
		shadowOf(activity).clickMenuItem(R.id.reload);
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void tapOnRowChecksAndSavesTheService() {
		setRunning(running(PKG, CLS));
		ListView list = list(startList());
		View view = row(list, 0);

		// The first tap checks the row and saves it as checked; the second tap below unchecks it
		// again.
		list.performItemClick(view, 0, 0);
		assertTrue(((CheckBox) view.findViewById(R.id.check_box)).isChecked());
		assertEquals(CLS, ServiceRepository.getInstance(app).getCheckedServices().get(0).getClassName());
		list.performItemClick(view, 0, 0);
		assertTrue(ServiceRepository.getInstance(app).getCheckedServices().isEmpty());
	}

	@Test
	public void killButtonStopsCheckedServicesLogsAndNotifies() {
		setRunning(running(PKG, CLS));
		// The service must be both started and stored checked, so the kill button stops it and
		// records one success.
		startOther(PKG, CLS);
		store(PKG, CLS, true);
		ServiceListActivity activity = startList();

		activity.findViewById(R.id.killButton).performClick();
		// The success row's message is the class name, and notification 1 reports the count.
		assertEquals(CLS, logs(LogEntry.SUCCESS).get(0).getMessage());
		assertEquals("Services stopped (1)", text(notification(1)));
	}

	@Test
	public void longPressOffersDetailsOfTheService() {
		setRunning(running(PKG, CLS));
		ServiceListActivity activity = startList();
		ListView list = list(activity);

		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The long-press menu has three entries; entry 0 opens the details screen with the package
		// and class as extras.
		assertEquals(3, shadowOf(dialog).getItems().length);
		shadowOf(dialog).clickOnItem(0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ServiceInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(PKG, intent.getStringExtra("packageName"));
		assertEquals(CLS, intent.getStringExtra("className"));
	}

	@Test
	public void detailsShowServiceRowsRefreshedEverySecond() {
		install(PKG, "Mail", CLS, true);
		Intent intent = new Intent(app, ServiceInfoActivity.class)
				.putExtra("packageName", PKG).putExtra("className", CLS);
		ServiceInfoActivity activity = Robolectric.buildActivity(ServiceInfoActivity.class, intent)
				.setup().get();
		ListView list = list(activity);
		// The rows are read from the installed package before the service runs: row 0 shows its
		// label.
		assertEquals("Mail", cell(row(list, 0), R.id.value_text));
		assertEquals("true", cell(row(list, 3), R.id.value_text));
		assertEquals("false", cell(row(list, list.getAdapter().getCount() - 1), R.id.value_text));

		setRunning(running(PKG, CLS));
		// Advancing the clock one second lets the refresh pick up the now-running service, after
		// which row 6 is the Process row naming the package.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("Process", cell(row(list, 6), R.id.field_text));
		assertEquals(PKG, cell(row(list, 6), R.id.value_text));

		// The service was only set as running, never started, so the stop finds nothing and the
		// screen toasts the not-running message.
		activity.findViewById(R.id.killButton).performClick();
		assertEquals(app.getString(R.string.service_not_running_message),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logScreenListsNewestFirstClearsNotificationAndDeletes() {
		LogDatabase db = new LogDatabase(app);
		db.insertLog(LogEntry.FAILED, 1000L, "old");
		db.insertLog(LogEntry.SUCCESS, 2000L, "new");
		// Shows the result notification first, so that opening the log screen can be seen to clear
		// it.
		new IconManager(app).showLogNotification("", "title", "text");
		ActivityController<LogListActivity> controller =
				Robolectric.buildActivity(LogListActivity.class).setup();
		ListView list = (ListView) controller.get().findViewById(R.id.logView);

		View newest = row(list, 0);
		// Rows come newest first by time, 2000 before 1000, with the type label in its own colour.
		assertEquals("new", cell(newest, R.id.message));
		assertEquals("Success", cell(newest, R.id.type));
		assertEquals(app.getColor(R.color.log_label_success),
				((TextView) newest.findViewById(R.id.type)).getCurrentTextColor());
		assertEquals("old", cell(row(list, 1), R.id.message));
		assertNull(notification(1));

		// Deleting empties the log table and closes the screen.
		shadowOf(controller.get()).clickMenuItem(R.id.delete_log);
		assertTrue(controller.get().isFinishing());
		assertTrue(db.loadLogs().isEmpty());
	}

	@Test
	public void cautionsAtFirstLaunchStartTheKillerOnceConfirmed() {
		prefs.edit().putBoolean("auto_kill_enable", true).commit();
		// The cautions flag is unset, so the list starts CautionsActivity for a result.
		ServiceListActivity list = Robolectric.buildActivity(ServiceListActivity.class).setup().get();
		Intent cautions = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(CautionsActivity.class.getName(), cautions.getComponent().getClassName());
		// Drops any service start made during launch, so the later check sees only what the OK
		// result triggers.
		shadowOf(app).clearStartedServices();

		CautionsActivity activity = Robolectric.buildActivity(CautionsActivity.class).setup().get();
		activity.findViewById(R.id.caution_ok).performClick();
		assertTrue(prefs.getBoolean("is_caution_confirmed", false));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// Only once the OK result is passed back does the list start the killer, with no command
		// extra, read as 0.
		shadowOf(list).receiveResult(cautions, Activity.RESULT_OK, new Intent());
		assertEquals(0, nextCommand());

		CautionsActivity again = Robolectric.buildActivity(CautionsActivity.class).setup().get();
		// Once confirmed, the cautions screen hides its OK button.
		assertEquals(View.GONE, again.findViewById(R.id.caution_ok).getVisibility());
	}

	@Test
	public void settingsApplyOnBackAndShowTheVersion() {
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// With the app's default preferences the new-message kill preference starts disabled.
		assertFalse(activity.findPreference("app_link_new_message_kill").isEnabled());

		((CheckBoxPreference) activity.findPreference("auto_kill_enable")).setChecked(true);
		((CheckBoxPreference) activity.findPreference("periodic_kill_enable")).setChecked(true);
		// Settings take effect on back: the killer starts and the periodic alarm gets a 30-minute
		// interval, 30 * 60 * 1000 = 1800000 ms.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, nextCommand());
		assertEquals(30 * 60 * 1000L, alarms().get(0).getIntervalMs());

		// Lets the preference list fill its adapter before the version row is searched.
		idle();
		ListView preferences = activity.getListView();
		for (int i = 0; i < preferences.getAdapter().getCount(); i++) {
			if (preferences.getAdapter().getItem(i) == activity.findPreference("version_info")) {
				preferences.performItemClick(null, i, 0);
			}
		}
		// The version row opens dialog 1, which is shown through DialogShadow.
		AlertDialog dialog = (AlertDialog) shadowOf(activity).getDialogById(1);
		assertEquals("1.0", ((TextView) dialog.findViewById(R.id.version)).getText().toString());
	}

	@Test
	public void killerServiceShowsIconRunsCommandsAndUnregistersOnStop() {
		// With package_changed_kill on, by the end of the first start the service shows its icon
		// as notification 0 and has two KillReceivers registered.
		prefs.edit().putBoolean("package_changed_kill", true).commit();
		startOther(PKG, CLS);
		store(PKG, CLS, true);
		ServiceController<ServiceKillerService> controller =
				Robolectric.buildService(ServiceKillerService.class).create().startCommand(0, 1);
		assertNotNull(notification(0));
		assertEquals(2, killReceivers());

		// Command 1 runs one kill cycle, stopping the started, checked service; command 2 leaves
		// two receivers registered.
		controller.withIntent(new Intent().putExtra("command", 1)).startCommand(0, 2);
		assertEquals(1, logs(LogEntry.SUCCESS).size());
		controller.withIntent(new Intent().putExtra("command", 2)).startCommand(0, 3);
		assertEquals(2, killReceivers());

		// Destroying the service removes the icon and unregisters every KillReceiver.
		controller.destroy();
		assertNull(notification(0));
		assertEquals(0, killReceivers());
	}

	@Test
	public void alarmsFireAKillCycleThroughTheService() {
		PeriodicKillExecutor executor = new PeriodicKillExecutor(app);
		executor.startPeriodicKill(60000L);
		executor.setOneShotKill(5000L);
		// Both the periodic and the one-shot alarm, when fired, start the service with command 1.
		for (ScheduledAlarm alarm : alarms()) {
			shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
			idle();
			assertEquals(1, nextCommand());
		}
	}

	@Test
	public void newMessageSetsTheOneShotAndPackageEventsRunAKillCycle() {
		prefs.edit().putBoolean("app_link_new_message_kill", true)
				.putBoolean("package_changed_kill", true).commit();
		Robolectric.buildService(ServiceKillerService.class).create();

		long before = System.currentTimeMillis();
		// The new-message receiver was registered by the created service; its one-shot alarm
		// targets OneShotAlarmReceiver and triggers at least 60000 ms after the broadcast.
		app.sendBroadcast(new Intent(AppLinkNewMessageReceiver.ACTION_NEW_MESSAGE));
		idle();
		ScheduledAlarm alarm = alarms().get(0);
		assertEquals(OneShotAlarmReceiver.class.getName(), receiverOf(alarm));
		assertTrue(alarm.getTriggerAtMs() >= before + 60000L);

		// Package broadcasts need a package: URI to match the receivers' data scheme; each match
		// starts the service with command 1.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
		idle();
		assertEquals(1, nextCommand());
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_RESTARTED, Uri.parse("package:" + PKG)));
		idle();
		assertEquals(1, nextCommand());
	}

	@Test
	public void launchStartsTheKillerAndItsPeriodicAlarm() {
		prefs.edit().putBoolean("auto_kill_enable", true).putBoolean("periodic_kill_enable", true)
				.putString("auto_kill_interval", "15").commit();
		startList();
		assertEquals(0, nextCommand());
		// The interval string "15" becomes 15 * 60 * 1000 = 900000 ms.
		assertEquals(15 * 60 * 1000L, alarms().get(0).getIntervalMs());
	}

	@Test
	public void bootStartsTheKillerWithItsAlarms() {
		prefs.edit().putBoolean("auto_kill_enable", true).putBoolean("start_on_boot", true)
				.putBoolean("periodic_kill_enable", true).putBoolean("boot_completed_kill", true)
				.putString("boot_completed_kill_delay", "30").commit();
		// With all four flags on, boot starts the killer without a command and sets two alarms,
		// the periodic one and the 30 s one-shot.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals(0, nextCommand());
		List<ScheduledAlarm> alarms = alarms();
		assertEquals(2, alarms.size());
	}

	@Test
	public void phonebookServiceIsStoppedAfterItsBackgroundProcesses() {
		String pkg = "com.nttdocomo.android.socialphonebook";
		ServiceItem item = new ServiceItem(pkg, pkg + ".service.SocialPhonebookService", "");
		// A running service answers the first stop only.
		Context stopsOnce = new ContextWrapper(app) {
			private int stops = 0;

			@Override
			public boolean stopService(Intent intent) {
				return stops++ == 0;
			}
		};

		// Code 0 means stopped; the package handed to killBackgroundProcesses shows its background
		// processes were killed, and a success row is logged.
		assertEquals(0, new ServiceKiller(stopsOnce).killService(item));
		assertEquals(pkg, shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.getBackgroundPackage());
		assertEquals(LogEntry.SUCCESS, new LogDatabase(app).loadLogs().get(0).getType());
	}
}

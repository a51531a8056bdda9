/*
 * Tests that drive the settings screen, PeriodicKillExecutor, LogDatabase, the log and service
 * info screens, the boot broadcast and ServiceKillerService under Robolectric. They check the
 * results through helpers inherited from AppTestBase: alarms, stopped services, started
 * activities, command codes and notifications. Preferences are written through prefs before each
 * component is built, so the code under test reads the seeded values. Settings tests change a
 * preference and then leave the screen with back or home before asserting, because the checked
 * effects are expected on leaving.
 */
package jp.telvotix.imxs.servicekiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.KeyEvent;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import jp.imxs.skr.servicekiller.R;
import jp.telvotix.imxs.servicekiller.receiver.AlarmReceiver;

/**
 * The settings apply rules, the alarm pairs, the log limit and the screens' empty cases.
 */
public class SettingsRulesTest extends AppTestBase {

	/**
	 * setup() runs create, start, resume and visible, so each call opens a fresh screen that reads
	 * the current preferences.
	 */
	private SettingActivity openSettings() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	private static void back(SettingActivity activity) {
		// Only a key-down back event is sent, because onKeyDown is all the tests call; no key-up
		// follows.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void autoKillTurnedOffStopsTheServiceAndCancelsBothAlarms() {
		prefs.edit().putBoolean("auto_kill_enable", true).putBoolean("periodic_kill_enable", true).commit();
		PeriodicKillExecutor executor = new PeriodicKillExecutor(app);
		// A 60000 ms repeating alarm plus a 1000 ms one-shot give two alarms for the off switch to
		// clear.
		executor.startPeriodicKill(60000L);
		executor.setOneShotKill(1000L);
		SettingActivity activity = openSettings();
		((CheckBoxPreference) activity.findPreference("auto_kill_enable")).setChecked(false);
		// Leaving through the home item is expected to stop ServiceKillerService, leave no alarm
		// and open ServiceListActivity.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(alarms().isEmpty());
		assertEquals(ServiceKillerService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(ServiceListActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void autoKillLeftOnReloadsAndReschedulesOnlyOnChange() {
		prefs.edit().putBoolean("auto_kill_enable", true).putBoolean("periodic_kill_enable", true).commit();
		back(openSettings());
		// Leaving with nothing changed is expected to give command value 2 and schedule no alarm.
		assertEquals(2, nextCommand());
		assertTrue(alarms().isEmpty());

		SettingActivity activity = openSettings();
		((ListPreference) activity.findPreference("auto_kill_interval")).setValue("60");
		back(activity);
		// The list value "60" is read as minutes: 60 * 60 * 1000 = 3,600,000 ms between runs.
		assertEquals(60 * 60 * 1000L, alarms().get(0).getIntervalMs());

		activity = openSettings();
		((CheckBoxPreference) activity.findPreference("periodic_kill_enable")).setChecked(false);
		// With auto kill still on, switching periodic kill off is expected to clear the alarm.
		back(activity);
		assertTrue(alarms().isEmpty());
	}

	@Test
	public void carrierMailPreferenceIsEnabledWhereTheAppIsInstalled() {
		install("jp.co.nttdocomo.carriermail", "Mail", "jp.co.nttdocomo.carriermail.Svc", true);
		// The preference is expected to be enabled only because the package was installed first.
		assertTrue(openSettings().findPreference("app_link_new_message_kill").isEnabled());
	}

	@Test
	public void eachCancelRemovesOnlyItsOwnAlarm() {
		PeriodicKillExecutor executor = new PeriodicKillExecutor(app);
		executor.startPeriodicKill(60000L);
		executor.setOneShotKill(1000L);
		// The one-shot is cancelled first, so the single remaining alarm must be the periodic one
		// aimed at AlarmReceiver.
		executor.cancelOneShotRun();
		assertEquals(1, alarms().size());
		assertEquals(AlarmReceiver.class.getName(), receiverOf(alarms().get(0)));
		executor.cancelPeriodicRun();
		assertTrue(alarms().isEmpty());
	}

	@Test
	public void logKeepsTheNewest256() {
		LogDatabase db = new LogDatabase(app);
		// Messages "0" to "299" are inserted. Keeping 256 leaves "44" to "299", newest first, so
		// index 0 is "299" and index 255 is "44".
		for (int i = 0; i < 300; i++) {
			db.insertLog(LogEntry.SUCCESS, i, Integer.toString(i));
		}
		List<LogEntry> logs = db.loadLogs();
		assertEquals(256, logs.size());
		assertEquals("299", logs.get(0).getMessage());
		assertEquals("44", logs.get(255).getMessage());
		// No row with an id below 44 may remain in the log table.
		assertEquals(0, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "log", "id<44", null));
	}

	@Test
	public void emptyLogAndUnknownServiceStillOpen() {
		LogListActivity log = Robolectric.buildActivity(LogListActivity.class).setup().get();
		// With an empty database the log list opens with zero rows.
		assertEquals(0, ((ListView) log.findViewById(R.id.logView)).getAdapter().getCount());

		Intent intent = new Intent(app, ServiceInfoActivity.class)
				.putExtra("packageName", "com.example.none").putExtra("className", "com.example.none.Svc");
		ServiceInfoActivity info = Robolectric.buildActivity(ServiceInfoActivity.class, intent).setup().get();
		ListView list = list(info);
		// For a package that is not installed, row 0 shows an empty value and row 6 shows "false".
		assertEquals("", cell(row(list, 0), R.id.value_text));
		assertEquals("false", cell(row(list, 6), R.id.value_text));
	}

	@Test
	public void bootStartsNothingWithoutStartOnBoot() {
		prefs.edit().putBoolean("auto_kill_enable", true).putBoolean("periodic_kill_enable", true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		// After idle() delivers the broadcast, -1 means no command reached the service.
		assertEquals(-1, nextCommand());
		assertTrue(alarms().isEmpty());
	}

	@Test
	public void iconStaysHiddenWhenItIsOff() {
		prefs.edit().putBoolean("icon_enable", false).commit();
		Robolectric.buildService(ServiceKillerService.class).create().startCommand(0, 1);
		assertNull(notification(0));
	}
}

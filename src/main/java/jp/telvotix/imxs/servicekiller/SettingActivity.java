/*
 * Preference screen that applies auto kill changes when the user leaves through Back or Up.
 * onCreate takes a snapshot of the settings in oldState. applyChanges loads newState and compares
 * the two to start or stop ServiceKillerService, send it a command, and schedule, reschedule or
 * cancel alarms through PeriodicKillExecutor. Clicks on the version, cautions and help entries
 * open a version dialog, CautionsActivity or the help page in a browser.
 */
package jp.telvotix.imxs.servicekiller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.imxs.skr.servicekiller.R;
import jp.telvotix.imxs.servicekiller.util.Logger;
import jp.telvotix.imxs.servicekiller.util.Settings;

public class SettingActivity extends PreferenceActivity
		implements OnPreferenceChangeListener {

	PreferenceScreen versionInfoScreen;
	PreferenceScreen cautionsScreen;
	PreferenceScreen helpScreen;
	/**
	 * Loaded once in onCreate and never refreshed afterwards, so every applyChanges call in this
	 * activity compares against the values the screen opened with.
	 */
	SettingValues oldState = new SettingValues();
	SettingValues newState = new SettingValues();

	/**
	 * Registered only on the version_info, cautions and help screens, so the key matches one of
	 * the three branches.
	 */
	private OnPreferenceClickListener clickListener = new OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			final String key = preference.getKey();

			if (key.equals("version_info")) {
				// Dialog id 1 is built by onCreateDialog.
				showDialog(1);
			} else if (key.equals("cautions")) {
				Intent intent = new Intent(SettingActivity.this,
						CautionsActivity.class);
				startActivity(intent);
			} else if (key.equals("help")) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri
						.parse("http://www.appdocs.example/help/"));
				startActivity(intent);
			}
			return true;
		}
	};

	private void startKillerService() {
		Intent service = new Intent(this, ServiceKillerService.class);
		ComponentName component = startService(service);
		if (component == null) {
			Logger.logError("startService() failed");
		}
	}

	private void stopKillerService() {
		Intent service = new Intent(this, ServiceKillerService.class);
		boolean stopped = stopService(service);
		if (!stopped) {
			Logger.logError("stopService() failed");
		}
	}

	private void sendKillCommand() {
		Intent service = new Intent(this, ServiceKillerService.class);
		// The "command" extra 2 reaches an already running service through another startService
		// call, which delivers it to onStartCommand rather than creating a second instance.
		service.putExtra("command", 2);
		ComponentName component = startService(service);
		if (component == null) {
			Logger.logError("startService() failed");
		}
	}

	private void schedulePeriodicKill() {
		Settings settings = new Settings(this);
		long millis = settings.getLong("auto_kill_interval",
				R.string.autoKillIntervalDefault) * 60 * 1000;
		PeriodicKillExecutor executor = new PeriodicKillExecutor(this);
		// The PendingIntent matches the existing alarm's, so AlarmManager replaces that alarm
		// instead of adding a second one. This is why rescheduling just schedules again.
		executor.startPeriodicKill(millis);
	}

	private void cancelPeriodicKill() {
		PeriodicKillExecutor executor = new PeriodicKillExecutor(this);
		executor.cancelPeriodicRun();
	}

	private void cancelOneShotKill() {
		PeriodicKillExecutor executor = new PeriodicKillExecutor(this);
		executor.cancelOneShotRun();
	}

	private void reschedulePeriodicKill() {
		schedulePeriodicKill();
	}

	public void applyChanges() {
		newState.loadSettings(this);
		// Turning auto kill on starts the service and, if periodic kill is on, its alarm. Turning
		// it off stops the service and cancels both alarms. While it stays on, the periodic flags
		// are compared, and an interval change matters only when periodic kill stays on. While it
		// stays off, nothing happens.
		if (!oldState.autoKillEnabled && newState.autoKillEnabled) {
			startKillerService();
			if (newState.periodicKillEnabled) {
				schedulePeriodicKill();
			}
		} else if (oldState.autoKillEnabled && !newState.autoKillEnabled) {
			stopKillerService();
			cancelPeriodicKill();
			cancelOneShotKill();
		} else if (newState.autoKillEnabled) {
			// Sent whenever auto kill stays on, even if no setting changed.
			sendKillCommand();
			if (!oldState.periodicKillEnabled && newState.periodicKillEnabled) {
				schedulePeriodicKill();
			} else if (oldState.periodicKillEnabled
					&& !newState.periodicKillEnabled) {
				cancelPeriodicKill();
			} else if (newState.periodicKillEnabled) {
				if (oldState.autoKillInterval != newState.autoKillInterval) {
					reschedulePeriodicKill();
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.setting_main);

		versionInfoScreen = (PreferenceScreen) findPreference("version_info");
		versionInfoScreen.setOnPreferenceClickListener(clickListener);
		cautionsScreen = (PreferenceScreen) findPreference("cautions");
		cautionsScreen.setOnPreferenceClickListener(clickListener);
		helpScreen = (PreferenceScreen) findPreference("help");
		helpScreen.setOnPreferenceClickListener(clickListener);
		// getPackageInfo throws when that package is not installed, and then the related
		// preference is disabled and shows an explanatory summary.
		try {
			PackageManager pm = getPackageManager();
			pm.getPackageInfo("jp.co.nttdocomo.carriermail",
					PackageManager.GET_META_DATA);
		} catch (Exception e) {
			Preference newMessageKillPref = findPreference("app_link_new_message_kill");
			newMessageKillPref.setEnabled(false);
			newMessageKillPref.setShouldDisableView(true);
			newMessageKillPref.setSummary(R.string.not_support_on_this_terminal);
		}
		// The snapshot is taken before the user can edit anything, so applyChanges sees the real
		// before-and-after values.
		oldState.loadSettings(this);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// show Up Navigation
			ActionBarHelper.enableHomeAsUp(this);

		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		// Only id 1 is built; every other id yields null.
		if (id == 1) {
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.version_dialog,
					(ViewGroup) findViewById(R.id.version_dialog));
			TextView version = (TextView) layout.findViewById(R.id.version);
			String versionName = "";
			try {
				PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(),
						PackageManager.GET_META_DATA);
				versionName = packageInfo.versionName;
			} catch (Exception e) {
				Logger.logError(e.getMessage());
			}
			version.setText(versionName);
			AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
			builder.setView(layout);
			builder.setNeutralButton(R.string.closeButton,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// dismissDialog keeps the managed dialog, so a later showDialog(1)
							// reuses it.
							dismissDialog(1);
						}
					});
			dialog = builder.create();
		} else {
			dialog = null;
		}
		return dialog;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back applies the changes before the default handling finishes the activity.
		case KeyEvent.KEYCODE_BACK:
			applyChanges();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up applies the changes, then returns to the existing ServiceListActivity and clears
			// the activities above it.
			applyChanges();
			Intent intent = new Intent(this, ServiceListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object value) {
		// Returning true lets every preference change be saved.
		return true;
	}
}

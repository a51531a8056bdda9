/*
 * Base for the Robolectric tests. Each test starts from a cleared ServiceRepository singleton and
 * the app's default preferences, then arranges the phone with helpers that install packages, set
 * the ActivityManager's running services, store rows in ServiceDatabase or start services. Readers
 * pull back what the code did: log rows by type, notifications by id, scheduled alarms and their
 * receiver, registered KillReceivers and the commands of started services. The two context
 * wrappers force stop or database failures, and DialogShadow lets showDialog reach the
 * two-argument onCreateDialog.
 */
package jp.telvotix.imxs.servicekiller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.imxs.skr.servicekiller.R;
import jp.telvotix.imxs.servicekiller.receiver.KillReceiver;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Shared set-up of the tests: a fresh ServiceRepository, the phone's running services through the
 * ActivityManager shadow, stored services, and readers of logs, alarms and notifications.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.DialogShadow.class)
public abstract class AppTestBase {
	static final String PKG = "com.example.mail";
	static final String CLS = "com.example.mail.SyncService";

	Application app;
	SharedPreferences prefs;

	/**
	 * Runs before every test, so a repository built with a wrapper context in one test never
	 * carries into the next.
	 */
	@Before
	public void resetApp() {
		// The repository is a process-wide singleton that keeps its first context.
		ReflectionHelpers.setStaticField(ServiceRepository.class, "instance", null);
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	ServiceListActivity startList() {
		// Marks the cautions as confirmed first; without the flag the list opens CautionsActivity
		// for a result instead, as cancelledCautionsCloseTheList shows.
		prefs.edit().putBoolean("is_caution_confirmed", true).commit();
		return Robolectric.buildActivity(ServiceListActivity.class).setup().get();
	}

	static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.listView);
	}

	static View row(ListView list, int position) {
		// Passes no convert view, so each call inflates a new row bound to the adapter's current
		// data.
		return list.getAdapter().getView(position, null, list);
	}

	static String cell(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static RunningServiceInfo running(String pkg, String cls) {
		RunningServiceInfo info = new RunningServiceInfo();
		info.service = new ComponentName(pkg, cls);
		info.process = pkg;
		info.started = true;
		return info;
	}

	/**
	 * Replaces the whole running list, so a later call removes any service it does not name again.
	 */
	void setRunning(RunningServiceInfo... infos) {
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(new ArrayList<RunningServiceInfo>(Arrays.asList(infos)));
	}

	/** Installs a package with a label and one declared service. */
	void install(String pkg, String label, String cls, boolean exported) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		// The label comes from nonLocalizedLabel, so no string resource is needed.
		info.applicationInfo.nonLocalizedLabel = label;
		ServiceInfo service = new ServiceInfo();
		service.packageName = pkg;
		service.name = cls;
		service.exported = exported;
		service.applicationInfo = info.applicationInfo;
		info.services = new ServiceInfo[] { service };
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	ServiceItem store(String pkg, String cls, boolean checked) {
		// The label is the class name from its last dot on, so "com.example.mail.SyncService"
		// gives ".SyncService"; a name without a dot makes substring(-1) throw.
		ServiceItem item = new ServiceItem(pkg, cls, cls.substring(cls.lastIndexOf('.')));
		item.setChecked(checked);
		new ServiceDatabase(app).insertService(item);
		return item;
	}

	/** Starts another app's service, so that stopping it succeeds. */
	void startOther(String pkg, String cls) {
		app.startService(new Intent().setClassName(pkg, cls));
	}

	/**
	 * Runs the tasks queued on the main looper, such as the delivery of broadcasts sent with
	 * sendBroadcast.
	 */
	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	List<LogEntry> logs(int type) {
		// Keeps the order loadLogs returns, so get(0) is the first row of that type in it.
		List<LogEntry> found = new ArrayList<LogEntry>();
		for (LogEntry entry : new LogDatabase(app).loadLogs()) {
			if (entry.getType() == type) {
				found.add(entry);
			}
		}
		return found;
	}

	Notification notification(int id) {
		// Gives null when no notification with that id is showing.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(id);
	}

	static String text(Notification notification) {
		// Throws NullPointerException when the notification carries no text extra.
		return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms();
	}

	static String receiverOf(ScheduledAlarm alarm) {
		// The class name of the component the alarm's PendingIntent would start, such as
		// OneShotAlarmReceiver.
		return shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
	}

	/** How many KillReceivers are registered. */
	int killReceivers() {
		int count = 0;
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			count += wrapper.broadcastReceiver instanceof KillReceiver ? 1 : 0;
		}
		return count;
	}

	/** The command extra of the next service started, or -1 when none was started. */
	int nextCommand() {
		// Each call takes the next queued start, so two calls see two different starts; a start
		// without the extra reads as 0.
		Intent intent = shadowOf(app).getNextStartedService();
		return intent == null ? -1 : intent.getIntExtra("command", 0);
	}

	/** A context whose stopService throws for one class, or for every class when it is null. */
	static class FailingContext extends ContextWrapper {
		private final String failingClass;

		FailingContext(Context base, String failingClass) {
			super(base);
			this.failingClass = failingClass;
		}

		@Override
		public boolean stopService(Intent intent) {
			// Reads the intent's component, so only explicit intents can be passed here.
			if (failingClass == null || failingClass.equals(intent.getComponent().getClassName())) {
				throw new SecurityException("not allowed");
			}
			return super.stopService(intent);
		}
	}

	/** A context whose databases cannot open. */
	static class NoDatabaseContext extends ContextWrapper {
		NoDatabaseContext(Context base) {
			super(base);
		}

		@Override
		public File getDatabasePath(String name) {
			// Pointing a database at the cache directory, which is a directory and not a file,
			// makes every open fail.
			return getCacheDir();
		}
	}

	/**
	 * Robolectric's showDialog(id) calls only onCreateDialog(int); Android calls the two-argument
	 * form, which SettingActivity overrides.
	 */
	@Implements(Activity.class)
	public static class DialogShadow extends ShadowActivity {
		@Implementation
		protected boolean showDialog(int id, Bundle args) {
			// Reaches the shadow's private dialog cache and activity by field name, so a
			// Robolectric change to those names breaks this shadow.
			Map<Integer, Dialog> dialogs = ReflectionHelpers.getField(this, "dialogForId");
			// Creates each id's dialog once, as Android does, and leaves showing the cached dialog
			// to super.showDialog.
			if (!dialogs.containsKey(id)) {
				Activity activity = ReflectionHelpers.getField(this, "realActivity");
				dialogs.put(id, ReflectionHelpers.<Dialog>callInstanceMethod(activity, "onCreateDialog",
						ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args)));
			}
			return super.showDialog(id, args);
		}
	}
}

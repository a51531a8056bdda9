/*
 * Shows details of one service, named by the "packageName" and "className" intent extras, as label
 * and value rows, and offers a button that tries to kill it. onCreate loads the static package,
 * export and permission fields once through loadServiceDetails. fillInfoItems then rebuilds the
 * whole row list from those fields plus the current RunningServiceInfo. While the screen is
 * resumed, refreshTask repeats that rebuild every second through the handler, and onPause removes
 * it so no refresh runs in the background.
 */
package jp.telvotix.imxs.servicekiller;

import android.app.Activity;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

import jp.imxs.skr.servicekiller.R;
import jp.telvotix.imxs.servicekiller.util.AdRequests;
import jp.telvotix.imxs.servicekiller.util.Logger;

public class ServiceInfoActivity extends Activity {
	/**
	 * These static details start empty, so the rows show blank values when a lookup fails or finds
	 * nothing.
	 */
	private String className = "";
	private String packageName = "";
	private String appLabel = "";
	private ApplicationInfo appInfo = null;
	private ServiceInfo serviceInfo = null;
	private String exported = "";
	private String permission = "";
	private String protectionLevel = "";

	/**
	 * Shared by fillInfoItems and infoAdapter; it is cleared and refilled in place, so the
	 * adapter's reference stays valid across refreshes.
	 */
	private ArrayList<InfoItem> infoItems;
	private InfoAdapter infoAdapter;

	private Handler handler;
	
	private AdView adView;
	

	/**
	 * Builds a ServiceItem from the current names, asks ServiceKiller to stop it and shows a long
	 * toast for the result code; a code outside 0 to 3 shows nothing.
	 */
	private View.OnClickListener killClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Logger.log("ServiceInfoActivity.onClick()");
			CharSequence msg;

			Context context = getApplicationContext();

			ServiceKiller serviceKiller = new ServiceKiller(context);

			// No short class name is available on this screen, so an empty one is passed.
			int result = serviceKiller.killService(new ServiceItem(packageName, className, ""));
			// 0: killed, 1: kill failed, 2: not running, 3: bound
			switch (result) {
			case 0:
				msg = getText(R.string.select_kill_success_message);
				break;
			case 1:
				msg = getText(R.string.select_kill_failed_message);
				break;
			case 2:
				msg = getText(R.string.service_not_running_message);
				break;
			case 3:
				// Unlike the other cases, this message is a fixed English string rather than a
				// string resource.
				msg = "Service has been bound.";
				break;
			default:
				return;
			}
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Each run looks the service up again, refills the rows and reposts itself after 1000 ms. One
	 * post from onResume keeps the chain going until onPause removes it.
	 */
	private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			Logger.log("ServiceInfoActivity.run()");
			ServiceRepository repo = ServiceRepository.getInstance(ServiceInfoActivity.this);
			RunningServiceInfo rsi = repo.findRunningService(packageName, className);
			fillInfoItems(rsi, infoItems);
			infoAdapter.notifyDataSetChanged();
			handler.postDelayed(this, 1000);
		}
	};

	/**
	 * Each lookup that throws is only logged and leaves its field at its earlier value. The
	 * service's own permission takes precedence over the app-level one; with neither, permission
	 * stays empty and no PermissionInfo lookup happens.
	 */
	private void loadServiceDetails() {
		PackageManager manager = getPackageManager();
		try {
			// getApplicationInfo throws when the package is not installed, which leaves appInfo
			// null and appLabel empty.
			appInfo = manager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
		} catch (Exception e) {
			Logger.logError(e.getMessage());
		}
		if (appInfo != null) {
			appLabel = manager.getApplicationLabel(appInfo).toString();
		}
		ServiceRepository repo = ServiceRepository.getInstance(this);
		try {
			serviceInfo = repo.findServiceInfo(packageName, className);
		} catch (Exception e) {
			Logger.logError(e.getMessage());
		}
		if (serviceInfo != null) {
			exported = Boolean.toString(serviceInfo.exported);
		}
		if (serviceInfo != null && serviceInfo.permission != null) {
			permission = serviceInfo.permission;
		} else if (appInfo != null && appInfo.permission != null) {
			permission = appInfo.permission;
		}

		if (permission != null && permission.length() > 0) {
			try {
				PermissionInfo pi = manager.getPermissionInfo(permission, PackageManager.GET_META_DATA);
				// The base level, with the flag bits masked off, gets a name. Any other base level
				// leaves protectionLevel empty.
				switch (pi.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) {
				case PermissionInfo.PROTECTION_DANGEROUS:
					protectionLevel = "PROTECTION_DANGEROUS";
					break;
				case PermissionInfo.PROTECTION_NORMAL:
					protectionLevel = "PROTECTION_NORMAL";
					break;
				case PermissionInfo.PROTECTION_SIGNATURE:
					protectionLevel = "PROTECTION_SIGNATURE";
					break;
				case PermissionInfo.PROTECTION_SIGNATURE_OR_SYSTEM:
					protectionLevel = "PROTECTION_SIGNATURE_OR_SYSTEM";
					break;
				}
			} catch (Exception e) {
				Logger.logError(e.getMessage());
			}
		}
	}

	/**
	 * Rebuilds the list from scratch on each call: six fixed detail rows, then either a single
	 * "Started" row reading false when no running service was found, or the running-state rows.
	 */
	private void fillInfoItems(RunningServiceInfo rsi, ArrayList<InfoItem> infoItems) {
		infoItems.clear();
		// Package and service details
		infoItems.add(new InfoItem("App Label", appLabel));
		infoItems.add(new InfoItem("Package Name", packageName));
		infoItems.add(new InfoItem("Class Name", className));
		infoItems.add(new InfoItem("exported", exported));
		infoItems.add(new InfoItem("Permission", permission));
		infoItems.add(new InfoItem("ProtectionLevel", protectionLevel));

		// RunningServiceInfo
		if (rsi == null) {
			infoItems.add(new InfoItem("Started", "false"));
			return;
		}

		infoItems.add(new InfoItem("Process", rsi.process));

		// activeSince uses the elapsedRealtime time base, so the difference is the time since the
		// service became active. Example: 3725 s gives hh=1, mm=125/60=2 and ss=5, shown as
		// "1:2:5" with no zero padding.
		int elapsedSec = (int) ((SystemClock.elapsedRealtime() - rsi.activeSince) / 1000);
		int hh = elapsedSec / 3600;
		int mm = (elapsedSec % 3600) / 60;
		int ss = elapsedSec % 60;
		infoItems.add(new InfoItem("Passed time from Active Since", Integer.toString(hh) + ":" + Integer.toString(mm)
				+ ":" + Integer.toString(ss)));

		infoItems.add(new InfoItem("Client Count", Integer.toString(rsi.clientCount)));
		// clientLabel is a resource id, so the row shows the raw number rather than label text.
		infoItems.add(new InfoItem("Client Label", Integer.toString(rsi.clientLabel)));
		infoItems.add(new InfoItem("Client Package", rsi.clientPackage));

		infoItems.add(new InfoItem("Clash Count", Integer.toString(rsi.crashCount)));

		// Names each set flag bit, joined with " | ", so the row shows the raw number followed by
		// names in parentheses, for example "(FLAG_FOREGROUND | FLAG_STARTED)", or empty
		// parentheses when none of the four bits is set.
		String flags = "";
		if ((rsi.flags & RunningServiceInfo.FLAG_FOREGROUND) != 0) {
			flags += "FLAG_FOREGROUND";
		}
		if ((rsi.flags & RunningServiceInfo.FLAG_PERSISTENT_PROCESS) != 0) {
			if (flags.length() != 0) {
				flags += " | ";
			}
			flags += "FLAG_PERSISTENT_PROCESS";
		}
		if ((rsi.flags & RunningServiceInfo.FLAG_STARTED) != 0) {
			if (flags.length() != 0) {
				flags += " | ";
			}
			flags += "FLAG_STARTED";
		}
		if ((rsi.flags & RunningServiceInfo.FLAG_SYSTEM_PROCESS) != 0) {
			if (flags.length() != 0) {
				flags += " | ";
			}
			flags += "FLAG_SYSTEM_PROCESS";
		}
		infoItems.add(new InfoItem("Flags", Integer.toString(rsi.flags) + "(" + flags + ")"));

		infoItems.add(new InfoItem("Foreground", Boolean.toString(rsi.foreground)));

		// lastActivityTime is in uptimeMillis units, unlike activeSince above, so it is subtracted
		// from uptimeMillis rather than from elapsedRealtime.
		int lastActivitySec = (int) ((SystemClock.uptimeMillis() - rsi.lastActivityTime) / 1000);
		int hhLa = lastActivitySec / 3600;
		int mmLa = (lastActivitySec % 3600) / 60;
		int ssLa = lastActivitySec % 60;
		infoItems.add(new InfoItem("Passed time from Last Activity Time", Integer.toString(hhLa) + ":"
				+ Integer.toString(mmLa) + ":" + Integer.toString(ssLa)));
		
		infoItems.add(new InfoItem("PID", Integer.toString(rsi.pid)));
		infoItems.add(new InfoItem("Restarting", Long.toString(rsi.restarting)));
		infoItems.add(new InfoItem("Started", Boolean.toString(rsi.started)));
		infoItems.add(new InfoItem("UID", Integer.toString(rsi.uid)));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.log("ServiceInfoActivity.onCreate()");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.service_info_main);

		Intent intent = getIntent();
		// If an extra is missing, the field becomes null in place of its empty default.
		packageName = intent.getStringExtra("packageName");
		className = intent.getStringExtra("className");

		infoItems = new ArrayList<InfoItem>();
		// The Handler is created on the main thread, so refreshTask runs there and can update the
		// adapter directly.
		handler = new Handler();

		infoAdapter = new InfoAdapter(this, R.layout.service_info_row, infoItems);
		ListView infoListView = (ListView) findViewById(R.id.listView);
		infoListView.setAdapter(infoAdapter);

		// kill button
		Button killButton = (Button) findViewById(R.id.killButton);
		killButton.setOnClickListener(killClickListener);
		
		if (AdRequests.isAdEnabled(this)) {
			MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
			adView = (AdView)this.findViewById(R.id.adView);
			AdRequest adRequest = AdRequests.buildAdRequest(getApplicationContext());
			adView.loadAd(adRequest);
		} else {
			adView = (AdView)this.findViewById(R.id.adView);
			if (adView != null) {
				adView.setVisibility(View.GONE);
			}
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ActionBarHelper.enableHomeAsUp(this);
		}

		// The rows are first filled in onResume, which runs after onCreate, so these fields are
		// set before any row is built.
		loadServiceDetails();
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			// Goes to ServiceListActivity.
			Intent intent = new Intent(this, ServiceListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	protected void onPause() {
		Logger.log("ServiceInfoActivity.onPause()");
		super.onPause();
		
		// Stops the one-second refresh, so the service is not polled while the screen is not in
		// front.
		handler.removeCallbacks(refreshTask);
	}

	@Override
	protected void onResume() {
		Logger.log("ServiceInfoActivity.onResume()");
		super.onResume();

		// Fills the rows at once, so they don't stay empty for the first second before refreshTask
		// runs.
		RunningServiceInfo rsi = ServiceRepository.getInstance(this).findRunningService(packageName, className);
		fillInfoItems(rsi, infoItems);
		infoAdapter.notifyDataSetChanged();
		
		// onPause removes the task before the next onResume posts it again, so only one refresh
		// chain exists at a time.
		handler.postDelayed(refreshTask, 1000);
	}
}

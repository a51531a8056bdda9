/*
 * Main screen. It lists ServiceItem entries filled by ServiceRepository and lets the user toggle
 * and save each entry's checked state. A long press opens a per-item menu to show details, kill
 * the service or open system settings, and a button runs a kill cycle. On creation it loads the
 * list, sends the user to CautionsActivity until the cautions are confirmed, records the app's
 * version code, and starts the killer service and its repeating alarm when settings enable them.
 * The services list is shared by the adapter and both listener classes; reloadServices refills it
 * in place so they all see the same items.
 */
package jp.telvotix.imxs.servicekiller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

import jp.imxs.skr.servicekiller.R;
import jp.telvotix.imxs.servicekiller.util.AdRequests;
import jp.telvotix.imxs.servicekiller.util.Logger;
import jp.telvotix.imxs.servicekiller.util.Settings;

public class ServiceListActivity extends Activity {

	private ServiceListAdapter adapter;
	/**
	 * This exact list object is handed to the adapter, so it must be refilled in place and never
	 * replaced.
	 */
	private ArrayList<ServiceItem> services = new ArrayList<ServiceItem>();
	private AdView adView;

	private void reloadServices() {
		ServiceRepository repo = ServiceRepository.getInstance(this);
		// The repository fills the passed list, and the adapter is then told to redraw from it.
		repo.refreshServiceList(services);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Starts the killer service, and optionally its repeating alarm, when auto kill is enabled.
	 * The guard below depends on `services` having been loaded, so onCreate loads them before
	 * calling this.
	 */
	private void startServiceIfEnabled(Context context) {
		// nothing to do if ServiceKillerService is already in the list
		{
			// The scan compares class names without regard to case. When the killer service
			// already appears, the method returns before reading settings, so the later calls from
			// onCreate and onActivityResult neither restart the service nor reschedule the alarm.
			boolean runningKillerService = false;
			for (ServiceItem i : services) {
				String className = ServiceKillerService.class.getName();
				if (i.getClassName().equalsIgnoreCase(className)) {
					runningKillerService = true;
					break;
				}
			}
			if (runningKillerService) {
				return;
			}
		}

		Settings settings = new Settings(this);
		boolean autoKillEnabled = settings.getBoolean("auto_kill_enable",
				R.bool.autoKillEnableDefault);
		long killInterval = settings.getLong("auto_kill_interval",
				R.string.autoKillIntervalDefault);
		// The stored interval is in minutes; 30 becomes 1800000 ms for startPeriodicKill.
		killInterval = killInterval * 60 * 1000;
		boolean periodicKillEnabled = settings.getBoolean("periodic_kill_enable",
				R.bool.periodicKillEnableDefault);

		// autokill enabled
		if (autoKillEnabled) {
			// start killer service
			Intent service = new Intent(context, ServiceKillerService.class);
			// startService returns null when the service cannot be found. That failure is only
			// logged, and periodic scheduling still goes ahead.
			ComponentName component = context.startService(service);
			if (component == null) {
				Logger.logError("startService() failed");
			}

			// periodic kill enabled
			if (periodicKillEnabled) {
				PeriodicKillExecutor executor = new PeriodicKillExecutor(
						context);

				// schedule repeating task of kill
				executor.startPeriodicKill(killInterval);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request code 0 belongs to the CautionsActivity started in onCreate. Cancelling it closes
		// this screen, and any other result runs the service check again.
		if (requestCode == 0) {
			if (resultCode == RESULT_CANCELED) {
				finish();
			} else {
				startServiceIfEnabled(ServiceListActivity.this);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_list_main);

		final ListView listView = (ListView) findViewById(R.id.listView);
		adapter = new ServiceListAdapter(this, R.layout.service_list_row,
				services);
		listView.setAdapter(adapter);
		ItemClickListener listener = new ItemClickListener();
		listView.setOnItemClickListener(listener);
		listView.setOnItemLongClickListener(listener);

		// set onClickListener to Button
		Button button = (Button) findViewById(R.id.killButton);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Runs one kill cycle with the application context, then reloads the list so it
				// shows what is still running.
				ServiceKiller killer = new ServiceKiller(
						getApplicationContext());
				killer.runKillCycle();
				reloadServices();
			}
		});

		// When ads are off, the ad view is hidden if the layout has one; onDestroy checks adView
		// for null, so its absence is handled.
		if (AdRequests.isAdEnabled(this)) {
			// initialize Google AdMob
			MobileAds.initialize(getApplicationContext(),
					"ca-app-pub-0000000000000000~0000000000");

			// set adRequest
			adView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = AdRequests.buildAdRequest(getApplicationContext());
			adView.loadAd(adRequest);
		} else {
			adView = (AdView) findViewById(R.id.adView);
			if (adView != null) {
				adView.setVisibility(View.GONE);
			}
		}

		// check and update version number
		Settings settings = new Settings(this);
		int oldVersionCode = settings.getInt("old_version_code",
				R.integer.oldVersionCodeDefault);
		// 1000 is kept as the version code if the package lookup below throws.
		int newVersionCode = 1000;
		try {
			PackageInfo info = getPackageManager()
					.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			newVersionCode = info.versionCode;
		} catch (Exception e) {
			Logger.logError(e.getMessage());
		}

		// check caution confirmed?
		// (invoke CautionsActivity if not confirmed.)

		if (!settings.getBoolean("is_caution_confirmed",
				R.bool.isCautionConfirmedDefault)) {
			settings.saveInt("old_version_code", newVersionCode);
			Intent intent = new Intent(this, CautionsActivity.class);
			startActivityForResult(intent, 0);
		} else if (oldVersionCode != newVersionCode) {
			settings.saveInt("old_version_code", newVersionCode);
		}
		// This must run before startServiceIfEnabled, because that method decides by scanning the
		// services list.
		reloadServices();
		startServiceIfEnabled(this);
		// From Oreo on, this dialog is shown every time the screen is created.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			new AlertDialog.Builder(this).setTitle(R.string.title_version_o_not_supported)
				.setMessage(R.string.msg_version_o_not_supported)
				.setPositiveButton(R.string.closeButton, null)
				.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.service_list_menu, menu);
		return true;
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
		switch (item.getItemId()) {
		case R.id.setting:
			Intent intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.log:
			intent = new Intent(this, LogListActivity.class);
			startActivity(intent);
			break;
		case R.id.reload:
			reloadServices();
			break;
		}
		// Handled items still fall through to the superclass, and its result is what gets
		// returned.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on resume brings in kills and changes made on other screens or by the service.
		reloadServices();
	}

	class ItemClickListener implements AdapterView.OnItemClickListener,
			AdapterView.OnItemLongClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			// toggle checked state
			ServiceItem i = services.get(position);
			// The item is toggled in memory first and toggled back if the save fails, so the
			// model, the checkbox and the repository stay in agreement.
			i.setChecked(!i.isChecked());

			// redraw checkBox
			CheckBox checkBox = (CheckBox) v.findViewById(R.id.check_box);
			// A row without the checkbox view only has its model toggled here.
			if (checkBox != null) {
				checkBox.setChecked(i.isChecked());
			}

			// save new state
			ServiceRepository repo = ServiceRepository
					.getInstance(ServiceListActivity.this
							.getApplicationContext());
			if (!repo.saveService(i)) {
				// cancel click event (restore checkBox state)
				i.setChecked(!i.isChecked());
				checkBox.setChecked(i.isChecked());
			}
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v,
				int position, long id) {
			ServiceItem item = services.get(position);

			AlertDialog.Builder dialog = new AlertDialog.Builder(
					ServiceListActivity.this);
			// The three entries map in order to the "which" values 0, 1 and 2 that
			// ItemMenuListener handles.
			CharSequence[] items = { getText(R.string.dialogItem1),
					getText(R.string.dialogItem2), getText(R.string.dialogItem3) };
			dialog.setTitle(item.getShortClassName());
			ItemMenuListener listener = new ItemMenuListener();
			// The long-pressed position is stored so the chosen action applies to that item.
			listener.setPosition(position);
			dialog.setItems(items, listener);

			AlertDialog alert = dialog.create();
			alert.show();
			// Returning true consumes the long press, so onItemClick does not also toggle the
			// item.
			return true;
		}
	}

	class ItemMenuListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			ServiceItem item = services.get(position);
			ServiceKiller killer = new ServiceKiller(ServiceListActivity.this);
			switch (which) {
			case 0:
				// show detail
				Intent intent = new Intent(ServiceListActivity.this,
						ServiceInfoActivity.class);
				intent.putExtra("packageName", item.getPackageName());
				intent.putExtra("className", item.getClassName());
				startActivity(intent);
				break;
			case 1:
				// raise kill by user
				// (0: killed, 1: kill failed, 2: not running, 3: bound)
				int code = killer.killService(item);
				Toast toast;
				// Codes 0 and 1 reload the list because the running set may have changed; codes 2
				// and 3 only show a message.
				switch (code) {
				case 0:
					toast = Toast
							.makeText(ServiceListActivity.this,
									R.string.select_kill_success_message,
									Toast.LENGTH_LONG);
					toast.show();
					reloadServices();
					break;
				case 2:
					toast = Toast.makeText(ServiceListActivity.this,
							R.string.service_not_running_message,
							Toast.LENGTH_LONG);
					toast.show();
					break;
				case 3:
					toast = Toast.makeText(ServiceListActivity.this,
							"Service has been bound", Toast.LENGTH_LONG);
					toast.show();
					break;
				case 1:
					toast = Toast.makeText(ServiceListActivity.this,
							R.string.select_kill_failed_message,
							Toast.LENGTH_LONG);
					toast.show();
					reloadServices();
					break;
				}
				break;
			case 2:
				intent = new Intent();
				// Up to Android 2.2 the settings app's running-services screen is opened by
				// explicit class name. Later versions open the app details page of the item's
				// package through a "package:" URI.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
					// for ~ Android 2.2
					intent.setClassName("com.android.settings",
							"com.android.settings.RunningServices");
				} else {
					// for Android 2.3~
					intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					intent.setData(Uri.parse("package:" + item.getPackageName()));
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// If no activity can handle the settings Intent, the error is only logged and the
				// user sees nothing.
				try {
					startActivity(intent);
				} catch (Exception e) {
					Logger.logError(e.getMessage());
				}
				break;
			default:
				break;
			}
		}

		public void setPosition(int i) {
			position = i;
		}

		/**
		 * Set through setPosition before the dialog is shown, and read when an entry is clicked.
		 */
		private int position;
	}
}

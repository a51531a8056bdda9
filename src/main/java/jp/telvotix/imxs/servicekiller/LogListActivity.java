/*
 * Lists the stored log entries from LogDatabase in a ListView and dismisses the log notification
 * when the screen opens. A menu action deletes all logs and then closes the screen. An ad banner
 * is loaded only when AdRequests reports ads enabled; otherwise the banner is hidden, and
 * onDestroy releases it in both cases.
 */
package jp.telvotix.imxs.servicekiller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

import jp.imxs.skr.servicekiller.R;
import jp.telvotix.imxs.servicekiller.util.AdRequests;
import jp.telvotix.imxs.servicekiller.util.Logger;

public class LogListActivity extends Activity {
	private List<LogEntry> logList;
	AdView adView;

	/**
	 * Any exception while reading the database is logged and replaced by an empty list, so
	 * onCreate always hands the adapter a list and the screen opens even when loading fails.
	 */
	private List<LogEntry> loadLogs(Context context) {
		LogDatabase db = new LogDatabase(getApplicationContext());
		List<LogEntry> logs = null;
		try {
			logs = db.loadLogs();
		} catch (Exception e) {
			Logger.logError(e.getMessage());
			logs = new ArrayList<LogEntry>();
		}
		return logs;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.log_list_main);

		ListView lv = (ListView) findViewById(R.id.logView);
		logList = loadLogs(this);
		// The adapter shows the entries loaded once here, and nothing in this class reloads them
		// while the screen stays open.
		LogAdapter la = new LogAdapter(this, R.layout.log_list_row, logList);
		lv.setAdapter(la);
		
		IconManager im = new IconManager(this);
		// Opening the list dismisses the log notification through IconManager.
		im.hideLogNotification();
        
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ActionBarHelper.enableHomeAsUp(this);
		}
		
		
		// With ads disabled, the view is only hidden and never loaded. adView is still kept so
		// onDestroy can handle it either way.
		if (AdRequests.isAdEnabled(this)) {
			// MobileAds is initialized before the request is built and loaded into the banner.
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
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.log_list_menu, menu);

		// Returning true lets the inflated menu be shown.
		return true;
	}
	

	@Override
	public void onDestroy() {
		// adView is null when the layout has no adView.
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
		} else if (id == R.id.delete_log) {
			LogDatabase db = new LogDatabase(getApplicationContext());
			try {
				db.clearLogs();
				// The screen closes only after clearing succeeds; if clearing throws, the error is
				// logged and the screen stays open with its old rows.
				finish();
			} catch (Exception e) {
				Logger.logError(e.getMessage());
			}
		} else {
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The menu is shown unchanged each time it is prepared.
		return true;
	}
}

/*
 * Tests the list's finer rules through ServiceRepository and ServiceListActivity: the
 * hide-not-exported filter, stored flags carried onto running rows, the rollback when a check
 * cannot be saved, each entry of the long-press menu, and the launch and cancelled-cautions paths.
 */
package jp.telvotix.imxs.servicekiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import jp.imxs.skr.servicekiller.R;

/**
 * The list's merge and filter rules, its save error path, the long-press menu and the launch
 * rules.
 */
public class ListRulesTest extends AppTestBase {

	@Test
	public void hideNotExportedDropsOnlyServicesDeclaredUnexported() {
		// Mail is declared unexported and Alpha exported; Unknown belongs to no installed package.
		install(PKG, "Mail", CLS, false);
		install("com.example.a", "A", "com.example.a.Alpha", true);
		setRunning(running(PKG, CLS), running("com.example.a", "com.example.a.Alpha"),
				running("com.example.u", "com.example.u.Unknown"));
		prefs.edit().putBoolean("hide_not_exported", true).commit();
		ArrayList<ServiceItem> services = new ArrayList<ServiceItem>();
		ServiceRepository.getInstance(app).refreshServiceList(services);
		// Only Mail is dropped, so a service with no declaration to read is kept; Alpha and
		// Unknown come in that order.
		assertEquals(2, services.size());
		assertEquals("com.example.a.Alpha", services.get(0).getClassName());
		assertEquals("com.example.u.Unknown", services.get(1).getClassName());
	}

	@Test
	public void runningServiceTakesTheStoredFlagsAndShowsCannotStop() {
		setRunning(running(PKG, CLS));
		// The stored row marks the service checked and unable to stop, and the running row shows
		// both, its label in the cannot-stop colour.
		ServiceItem item = new ServiceItem(PKG, CLS, ".SyncService");
		item.setStoppable(false);
		item.setChecked(true);
		new ServiceDatabase(app).insertService(item);
		View row = row(list(startList()), 0);
		assertTrue(((CheckBox) row.findViewById(R.id.check_box)).isChecked());
		assertEquals(app.getColor(R.color.can_not_stop),
				((TextView) row.findViewById(R.id.app_label_text)).getCurrentTextColor());
	}

	@Test
	public void failedSaveFlipsTheCheckBack() {
		// resetApp cleared the singleton, so this first call binds the repository to a context
		// whose databases cannot open.
		ServiceRepository.getInstance(new NoDatabaseContext(app));
		setRunning(running(PKG, CLS));
		ListView list = list(startList());
		View view = row(list, 0);
		// The save fails, so the tapped check box is turned back off.
		list.performItemClick(view, 0, 0);
		assertFalse(((CheckBox) view.findViewById(R.id.check_box)).isChecked());
	}

	@Test
	public void longPressKillToastsEachResultAndReloadsAfterAStop() {
		String other = "com.example.a.Alpha";
		setRunning(running(PKG, CLS), running("com.example.a", other));
		startOther(PKG, CLS);
		ServiceListActivity activity = startList();
		ListView list = list(activity);
		// The rows were built with both running; now only Mail runs, and Alpha, never started, is
		// still row 0.
		setRunning(running(PKG, CLS));

		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		// Menu entry 1 kills: Alpha's stop finds nothing, so the not-running toast shows and the
		// list keeps both rows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(app.getString(R.string.service_not_running_message),
				ShadowToast.getTextOfLatestToast());
		assertEquals(2, list.getAdapter().getCount());

		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 0);
		// Mail was started, so its kill succeeds and the reload leaves the one running row.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(app.getString(R.string.select_kill_success_message),
				ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getAdapter().getCount());

		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		// Entry 2 opens the system app-details screen for the row's package, given as a package:
		// URI.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
		assertEquals("package:" + PKG, intent.getDataString());
	}

	@Test
	public void launchSkipsTheKillerWhenItAlreadyRuns() {
		// The killer service is already listed as running, so launch starts no service, -1 from
		// nextCommand, and sets no alarm.
		setRunning(running(app.getPackageName(), ServiceKillerService.class.getName()));
		prefs.edit().putBoolean("auto_kill_enable", true).putBoolean("periodic_kill_enable", true)
				.commit();
		startList();
		assertEquals(-1, nextCommand());
		assertTrue(alarms().isEmpty());
	}

	@Test
	public void cancelledCautionsCloseTheList() {
		// Without the cautions flag the list starts CautionsActivity for a result.
		ServiceListActivity list = Robolectric.buildActivity(ServiceListActivity.class).setup().get();
		Intent cautions = shadowOf(list).getNextStartedActivityForResult().intent;
		CautionsActivity activity = Robolectric.buildActivity(CautionsActivity.class).setup().get();
		activity.findViewById(R.id.caution_cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertFalse(prefs.getBoolean("is_caution_confirmed", true));
		// Cancel returns RESULT_CANCELED and leaves the flag unset; passing that result back makes
		// the list finish.
		shadowOf(list).receiveResult(cautions, Activity.RESULT_CANCELED, new Intent());
		assertTrue(list.isFinishing());
	}
}

/*
 * Checks the codes ServiceKiller.killService returns, 0 stopped, 1 failed, 2 not running and 3
 * bound, with the rows each leaves in the log and service tables, and the counts runKillCycle puts
 * in result notification 1. storedOnly reads back the single stored row after a kill.
 */
package jp.telvotix.imxs.servicekiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;

import org.junit.Test;

/**
 * The kill result codes, what each stores and logs, and the result notification.
 */
public class KillRulesTest extends AppTestBase {

	private ServiceItem storedOnly() {
		return ServiceRepository.getInstance(app).queryServices(null, null).get(0);
	}

	@Test
	public void failedStopIsLoggedAndLeavesTheServiceUncheckedAndCannotStop() {
		// A stop that throws gives 1, logs the class name as failed, and saves the row unchecked
		// and marked as unable to stop.
		ServiceItem item = store(PKG, CLS, true);
		assertEquals(1, new ServiceKiller(new FailingContext(app, null)).killService(item));
		assertEquals(CLS, logs(LogEntry.FAILED).get(0).getMessage());
		assertFalse(storedOnly().isChecked());
		assertFalse(storedOnly().isStoppable());
	}

	@Test
	public void notRunningServiceIsOnlyNoted() {
		ServiceItem item = store(PKG, CLS, true);
		// A stop that returns false gives 2 with only a debug row, and leaves the stored check as
		// it was.
		assertEquals(2, new ServiceKiller(app).killService(item));
		assertTrue(logs(LogEntry.SUCCESS).isEmpty());
		assertTrue(logs(LogEntry.FAILED).isEmpty());
		assertEquals("Service is not runnning. " + CLS, logs(LogEntry.DEBUG).get(0).getMessage());
		assertTrue(storedOnly().isChecked());
	}

	@Test
	public void successSavesOnlyAServiceThatCouldNotStopBefore() {
		startOther(PKG, CLS);
		ServiceItem item = new ServiceItem(PKG, CLS, ".SyncService");
		// A success on a service that is not stored saves nothing; a stored service marked unable
		// to stop is saved back as stoppable.
		assertEquals(0, new ServiceKiller(app).killService(item));
		assertTrue(ServiceRepository.getInstance(app).queryServices(null, null).isEmpty());

		item.setStoppable(false);
		new ServiceDatabase(app).insertService(item);
		assertEquals(0, new ServiceKiller(app).killService(item));
		assertTrue(storedOnly().isStoppable());
		assertEquals(2, logs(LogEntry.SUCCESS).size());
	}

	@Test
	public void phonebookTellsBoundNotRunningAndFailed() {
		String pkg = "com.nttdocomo.android.socialphonebook";
		ServiceItem item = new ServiceItem(pkg, pkg + ".service.SocialPhonebookService", "");
		// Never started gives 2; a throwing stop gives 1 with one failed row.
		assertEquals(2, new ServiceKiller(app).killService(item));
		assertEquals(1, new ServiceKiller(new FailingContext(app, null)).killService(item));
		assertEquals(1, logs(LogEntry.FAILED).size());

		// Robolectric keeps answering the stop of a started service: it still runs, so it is bound.
		startOther(pkg, item.getClassName());
		// The result is 3, and no success row is written.
		assertEquals(3, new ServiceKiller(app).killService(item));
		assertTrue(logs(LogEntry.SUCCESS).isEmpty());
	}

	@Test
	public void resultNotificationCountsAsTheSettingsAllow() {
		startOther(PKG, CLS);
		store(PKG, CLS, true);
		store("com.example.b", "com.example.b.Bad", true);
		// Only com.example.b.Bad throws, so one stop and one failure share a single notification.
		new ServiceKiller(new FailingContext(app, "com.example.b.Bad")).runKillCycle();
		Notification both = notification(1);
		assertEquals("Stopped (1) / Failed (1)", text(both));
		assertEquals("Service Killer:Kill result",
				both.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		// The failed one is unchecked now; with success notices off nothing is reported.
		prefs.edit().putBoolean("success_notif", false).commit();
		new IconManager(app).hideLogNotification();
		new ServiceKiller(app).runKillCycle();
		assertNull(notification(1));

		store("com.example.c", "com.example.c.Bad", true);
		// Every stop throws now, so Mail and the new com.example.c.Bad both fail and the
		// failure-only text counts 2.
		new ServiceKiller(new FailingContext(app, null)).runKillCycle();
		assertEquals("Services failed to stop (2)", text(notification(1)));
	}
}

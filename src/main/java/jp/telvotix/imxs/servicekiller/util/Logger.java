package jp.telvotix.imxs.servicekiller.util;

import android.content.Context;
import android.util.Log;

import jp.telvotix.imxs.servicekiller.LogDatabase;
import jp.telvotix.imxs.servicekiller.LogEntry;

/**
 * Writes to Android's log under one tag. Only the form with a Context also stores the message as
 * a DEBUG row of the log screen.
 */
public class Logger {
	private static final String TAG = "ServiceKiller";

	public static void log(String message) {
		// Log refuses a null message, and callers pass e.getMessage(), which may be null.
		Log.d(TAG, String.valueOf(message));
	}

	public static void logError(String message) {
		Log.e(TAG, String.valueOf(message));
	}

	public static void log(Context context, String message) {
		log(message);
		new LogDatabase(context).insertLog(LogEntry.DEBUG, System.currentTimeMillis(), message);
	}
}

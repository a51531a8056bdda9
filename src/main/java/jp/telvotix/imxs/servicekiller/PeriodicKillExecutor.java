/*
 * A concrete AbstractAlarmExecutor that adds nothing, so callers can build one from a Context to
 * schedule or cancel kill alarms.
 */
package jp.telvotix.imxs.servicekiller;

import android.content.Context;

public class PeriodicKillExecutor extends AbstractAlarmExecutor {

	public PeriodicKillExecutor(Context context) {
		super(context);
	}

}

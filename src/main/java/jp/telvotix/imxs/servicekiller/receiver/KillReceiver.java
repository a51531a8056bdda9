package jp.telvotix.imxs.servicekiller.receiver;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

/**
 * A receiver that ServiceKillerService registers at run time with the filter it gives.
 */
public abstract class KillReceiver extends BroadcastReceiver {
	public abstract IntentFilter getIntentFilter();
}

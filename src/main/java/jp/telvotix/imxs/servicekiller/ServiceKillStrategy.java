/*
 * Base for service-specific kill procedures; createFor picks the procedure for an item, and kill
 * returns ServiceKiller's result codes.
 */
package jp.telvotix.imxs.servicekiller;

import android.content.Context;

public abstract class ServiceKillStrategy extends ServiceKiller {

	public ServiceKillStrategy(Context context) {
		super(context);
	}

	public abstract int kill( ServiceItem item );
	
	/**
	 * Returns a PhonebookServiceKiller only for one exact class name and null for any other, which
	 * ServiceKiller treats as a plain stopService.
	 */
	static public ServiceKillStrategy createFor( Context context, ServiceItem item ){
		if ( item.getClassName().equals("com.nttdocomo.android.socialphonebook.service.SocialPhonebookService") ){
			return new PhonebookServiceKiller(context);
		}
		return null;
	}
}

/*
 * Stops services and records the outcome. killService stops one service, either directly or
 * through a ServiceKillStrategy. It logs success or failure to LogDatabase and saves changed flags
 * through ServiceRepository. runKillCycle applies killService to every checked service and sums
 * the results into a single notification shown through IconManager.
 */
package jp.telvotix.imxs.servicekiller;

import android.content.Context;
import android.content.Intent;

import java.util.Iterator;
import java.util.List;

import jp.imxs.skr.servicekiller.R;
import jp.telvotix.imxs.servicekiller.util.Logger;
import jp.telvotix.imxs.servicekiller.util.Settings;

public class ServiceKiller {
	protected Context context;

	public ServiceKiller( Context context ){
		this.context = context;
		
		Logger.log("ServiceKiller() called");
	}
	
	/**
	 * The result code is stored as the log entry's type, so callers pass LogEntry constants.
	 * Exceptions from the log write are only logged, so they never change the kill result.
	 */
	private void logKill( int result, String className ){
		LogDatabase logDb = new LogDatabase( this.context );
		Logger.log("Kill " + className + ":" + Integer.toString(result));
		try {
			logDb.insertLog( result, System.currentTimeMillis(), className );
		} catch (Exception ex){
			Logger.logError(ex.getMessage());
		}
	}
	
	// Result: 0 stopped, 1 failed, 2 not running, 3 has been bound
	public int killService( ServiceItem item ){
		Logger.log("ServiceKiller.killService() called");
		Intent intent = new Intent();
		intent.setClassName(item.getPackageName(), item.getClassName());

		ServiceRepository serviceRepository = ServiceRepository.getInstance(this.context);
		ServiceKillStrategy strategy = ServiceKillStrategy.createFor(context, item);
		
		// Starting at 1 means an exception thrown by stopService leaves the result as failed.
		int result = 1;
		if ( strategy == null ){
			// stop
			try {
				if ( context.stopService( intent ) == true ){
					result = 0;
				} else {
					result = 2;
				}
			} catch ( Exception ex ){
				// do nothing
			}
		} else {
			result = strategy.kill(item);
		}
		
		// Codes 2 and 3 return without logging to the database or saving. Code 1 logs FAILED and
		// clears both the stoppable and checked flags, then saves, so the service drops out of
		// later checked-service cycles. Any other non-zero code returns unchanged.
		if ( result != 0 ){
			if ( result == 2 ){
				Logger.log(context, "Service is not runnning. " + item.getClassName());
				return result;
			} else if ( result == 1 ){
				// failed
				logKill( LogEntry.FAILED, item.getClassName() );
				item.setStoppable(false);
				item.setChecked(false);
			} else if ( result == 3 ){
				Logger.log( context, "Service has been bound. " + item.getClassName() );
				return result;
			} else {
				return result;
			}
		} else {
			// A success is always logged, but the item is saved only when it had been marked
			// unstoppable, restoring its stoppable flag.
			logKill( LogEntry.SUCCESS, item.getClassName() );
			
			if ( item.isStoppable() == true ){
				return result;
			}
			item.setStoppable(true);
		}
		
		serviceRepository.saveService(item);
		return result;
	}
	
	public void runKillCycle(){
		Logger.log("ServiceKiller.run() called");
		
		int killedCount = 0;
		int failedCount = 0;
		Settings settings = new Settings(this.context);
		boolean successNotifEnable = settings.getBoolean("success_notif",
				R.bool.successNotificationEnableDefault);
		boolean failedNotifEnable = settings.getBoolean("failed_notif",
				R.bool.failedNotificationEnableDefault);
		IconManager iconManager = new IconManager(this.context);
		
		// Only rows whose is_checked flag is 1 are processed.
		List<ServiceItem> services =
				ServiceRepository.getInstance(this.context).getCheckedServices();
		Iterator<ServiceItem> it = services.iterator();
		while( it.hasNext() == true ){
			switch ( this.killService(it.next()) ){
				case 0 :
					// A count grows only while its notification kind is enabled, so a disabled
					// kind acts as zero below; results 2 and 3 are never counted.
					if ( successNotifEnable){
						killedCount += 1;
					}
					break;
				case 1 :
					if ( failedNotifEnable ){
						failedCount += 1;
					}
					break;
				default :
					break;
			}
		}
		
		String smallText = "";
		String text = "";
		// Four cases: only successes, only failures, both, or neither. For 2 killed and 0 failed,
		// both texts read as the success message followed by " (2)". With both non-zero, the short
		// text joins the two messages and the long text joins the result labels with the separator
		// string. With neither, the method returns and no notification is shown.
		if ( killedCount != 0 && failedCount == 0 ){
			smallText = this.context.getText(R.string.kill_success_message).toString() +
					" (" + Integer.toString(killedCount) + ")";
			text = this.context.getText(R.string.kill_success_message).toString() +
					" (" + Integer.toString(killedCount) + ")";
		} else if ( killedCount == 0 && failedCount != 0 ){
			smallText = this.context.getText(R.string.kill_failed_message).toString() +
					" (" + Integer.toString(failedCount) + ")";
			text = this.context.getText(R.string.kill_failed_message).toString() +
					" (" + Integer.toString(failedCount) + ")";
		} else if ( killedCount != 0 && failedCount != 0 ){
			smallText = this.context.getText(R.string.kill_success_message).toString() +
					" (" + Integer.toString(killedCount) + ") " +
					this.context.getText(R.string.kill_failed_message).toString() +
					" (" + Integer.toString(failedCount) + ")";
			text = this.context.getText(R.string.kill_result_label_success).toString() +
					" (" + Integer.toString(killedCount) + ") " +
					this.context.getText(R.string.separator).toString() + " " +
					this.context.getText(R.string.kill_result_label_failed).toString() +
					" (" + Integer.toString(failedCount) + ")";
		} else {
			return;
		}
		
		iconManager.showLogNotification(smallText,
				this.context.getText(R.string.kill_result_title).toString(),
				text );
	}
}

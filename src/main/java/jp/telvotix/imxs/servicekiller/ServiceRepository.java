/*
 * Single shared access point for service data. It reads running services from ActivityManager,
 * stored flags from ServiceDatabase, and labels, icons and exported flags from PackageManager.
 * refreshServiceList merges these sources into one sorted display list. saveService writes an item
 * back, as an update when its class is already stored and an insert otherwise.
 */
package jp.telvotix.imxs.servicekiller;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.imxs.skr.servicekiller.R;
import jp.telvotix.imxs.servicekiller.util.Logger;
import jp.telvotix.imxs.servicekiller.util.Settings;

public class ServiceRepository {
	/**
	 * Created on the first getInstance call and kept for the process; the context given then is
	 * the one used by every later call.
	 */
	static private ServiceRepository instance;
	private Context context;
	
	private ServiceRepository( Context context ){
		this.context = context;
	}
	
	/**
	 * The context argument is used only on the first call; later contexts are ignored.
	 */
	static public ServiceRepository getInstance( Context context ){
		if  ( ServiceRepository.instance == null ){
			ServiceRepository.instance = new ServiceRepository( context );
		}
		return ServiceRepository.instance;
	}
	
	/**
	 * Lookup exceptions are logged and rethrown to the caller.
	 */
	private boolean isExported( ServiceItem item ) throws NameNotFoundException {
		ServiceInfo info = null;
		try {
			info = findServiceInfo(item.getPackageName(), item.getClassName());
		} catch ( Exception ex ){
			Logger.logError(ex.getMessage());
			throw ex;
		}
		return info.exported;
	}
	
	public RunningServiceInfo findRunningService( String packageName, String className ){
		ActivityManager activityManager = (ActivityManager)
				this.context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 128 running services reported by ActivityManager are searched.
		for ( RunningServiceInfo info : activityManager.getRunningServices(128) ) {
			if ( info.service.getPackageName().equals(packageName) &&
					info.service.getClassName().equals(className) ){
				return info;
			}
		}
		return null;
	}
	
	public List<ServiceItem> getCheckedServices(){
		return this.queryServices("is_checked=?", new String [] { "1" });
	}
	
	/**
	 * Any database error is logged and yields an empty list, so callers never see the exception.
	 */
	public List<ServiceItem> queryServices( String selection, String [] selectionArgs ){
		ServiceDatabase serviceDb = new ServiceDatabase( context );
		
		try {
			return serviceDb.queryServices(selection, selectionArgs);
		} catch (Exception ex){
			Logger.logError(ex.getMessage());
			return new ArrayList<ServiceItem>();
		}
	}
	
	/**
	 * The caller's list is cleared and refilled in place. Running services come first, with flags
	 * merged from the database. Checked stored services that are not running are appended next,
	 * then labels and icons are filled in, and finally the list is sorted by class name.
	 */
	public void refreshServiceList( ArrayList<ServiceItem> services ){
		services.clear();
		
		Settings settings= new Settings(this.context);
		boolean hideNotExported = settings.getBoolean("hide_not_exported",
				R.bool.hideNotExportedServicesDefault);
		
		ActivityManager activityManager = (ActivityManager)
				this.context.getSystemService(Context.ACTIVITY_SERVICE);
		for ( RunningServiceInfo info : activityManager.getRunningServices(128) ) {
            ServiceItem item = new ServiceItem(
            		info.service.getPackageName(),
            		info.service.getClassName(),
            		info.service.getShortClassName());
            // With the hide setting on, a service is skipped only when it is found to be not
            // exported; if the lookup throws, the service is kept.
            if ( hideNotExported ){
            	try {
            		if ( isExported( item ) == false ){
            			continue;
            		}
            	} catch ( Exception ex ){
            		// do nothing
            	}
            }
            item.setRunning(true);
            services.add(item);
        }
		
		// merge with all services stored in the database
		List<ServiceItem> storedServices = queryServices(null, null);
		// Stored rows are walked from the end, so remove(i) shifts only rows already visited. The
		// break ensures each row merges into at most one running service. Rows left over belong to
		// services that are not running.
		for (int i = storedServices.size() -1; i >= 0; i-- ){
			for ( ServiceItem service : services ){
				ServiceItem stored = storedServices.get(i);
				if ( service.isSameService(stored) == true  ){
					service.mergeFrom(stored);
					storedServices.remove(i);
					break;
				}
			}
		}
		
		for ( ServiceItem item : storedServices ){
			// Only checked rows are appended, filtered by the same exported rule as running
			// services.
			if ( item.isRunning() == false && item.isChecked() == true ){
				if ( hideNotExported ){
	            	try {
	            		if ( isExported( item ) == false ){
	            			continue;
	            		}
	            	} catch ( Exception ex ){
	            		// do nothing
	            	}
	            }
				services.add(item);
			}
		}
		
		PackageManager packageManager = this.context.getPackageManager();
		String appLabel;
		Drawable icon;
		for ( ServiceItem item : services ){
			// A failed lookup gives an empty label or a null icon rather than dropping the
			// service.
			try {
				appLabel = packageManager.getApplicationLabel(
                		packageManager.getApplicationInfo( item.getPackageName() ,
                			PackageManager.GET_META_DATA ) ).toString();
			} catch ( Exception ex ){
				Logger.logError(ex.getMessage());
				appLabel = "";
			}
			item.setLabel(appLabel);
			try {
				icon = packageManager.getApplicationIcon(item.getPackageName());
			} catch ( Exception ex ){
				Logger.logError(ex.getMessage());
				icon = null;
			}
        	item.setIcon(icon);
		}
		
		Collections.sort(services, new ServiceNameComparator());
	}
	
	/**
	 * Returns false only when the database calls throw.
	 */
	public boolean saveService( ServiceItem item ){
		ServiceDatabase serviceDb = new ServiceDatabase( context );
		
		try {
			if ( serviceDb.isRegistered( item.getPackageName(), item.getClassName()) == true ){
				serviceDb.updateService(item);
			} else {
				serviceDb.insertService(item);
			}
		} catch ( Exception ex ){
			Logger.logError(ex.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Loads the package with its services and returns the first declared service whose name is a
	 * suffix of className. It returns null when the package has no such service or no services at
	 * all. A lookup exception is logged and rethrown.
	 */
	public ServiceInfo findServiceInfo(String packageName, String className)
			throws NameNotFoundException {
		int i, count;
		PackageManager packageManager = this.context.getPackageManager();
		
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(
					packageName,
					PackageManager.GET_PERMISSIONS |
					PackageManager.GET_SERVICES );
		} catch ( Exception ex ){
			Logger.logError( ex.getMessage() );
			throw ex;
		}
		if ( packageInfo == null ) return null;
		
		ServiceInfo[] serviceInfos = packageInfo.services;
		// A package that declares no services has a null array, which is treated as zero entries.
		if ( serviceInfos != null ) count = serviceInfos.length; else count = 0;
		for ( i = 0; i < count; i++ ){
			if ( className.endsWith(serviceInfos[i].name) == true ){
				return serviceInfos[i];
			}
		}
		return null;
	}
}

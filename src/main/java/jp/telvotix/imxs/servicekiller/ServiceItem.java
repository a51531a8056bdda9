/*
 * Carries one service's identity (package, full and short class names) and its display and state
 * data: label, icon, and the checked, running, stoppable and registered flags. Two items are the
 * same service when their class names are equal. mergeFrom overlays another item's non-default
 * values onto this one, which is how a running service picks up its stored flags.
 */
package jp.telvotix.imxs.servicekiller;

import android.graphics.drawable.Drawable;

import jp.telvotix.imxs.servicekiller.util.Logger;

public class ServiceItem {
	private int id;
	private String packageName = "";
	private String label;
	private Drawable icon;
	private String className = "";
	private String shortClassName = "";
	private boolean checked;
	private boolean running;
	private boolean stoppable;
	private boolean registered;
	
	/**
	 * Defaults are an empty label, a null icon, stoppable true, and checked, running and
	 * registered false; mergeFrom treats these same values as "not set".
	 */
	public ServiceItem( String packageName, String className, String shortClassName ){
		this.packageName = packageName;
		this.className = className;
		this.shortClassName = shortClassName;
		this.label = "";
		this.icon = null;
		this.checked = false;
		this.running = false;
		this.stoppable = true;
		this.registered = false;
	}
	
	/**
	 * Identity rests only on className, so the same class under another package counts as the same
	 * service.
	 */
	public boolean isSameService( ServiceItem other ){
		if ( this.className.equals(other.className) ){
			return true;
		}
		return false;
	}
	
	/**
	 * A field is copied only when the other item's value differs from the constructor default:
	 * non-null strings and icon, true for checked, running and registered, false for stoppable. So
	 * a stored item with running false leaves a running item running, while one with checked true
	 * marks it checked. The package name and the id are never copied.
	 */
	public void mergeFrom( ServiceItem other ){
		if ( this.className.equals(other.className) == false ){
			// Items with different class names are only logged; the merge still goes ahead.
			Logger.logError("merge different items");
		}
		
		if ( other.shortClassName != null ){
			this.shortClassName = other.shortClassName;
		}
		
		if ( other.label != null ){
			this.label = other.label;
		}
		
		if ( other.icon != null ){
			this.icon = other.icon;
		}
		
		if ( other.checked != false ){
			this.checked = other.checked;
		}
		
		if ( other.running != false ){
			this.running = other.running;
		}
		
		if ( other.stoppable != true ){
			this.stoppable = other.stoppable;
		}
		
		if ( other.registered != false ){
			this.registered = other.registered;
		}
	}
	
	public String getPackageName(){ return this.packageName; }
	public void setId( int id ){ this.id = id; }
	public void setIcon( Drawable icon ){ this.icon = icon; }
	public void setLabel( String label ){ this.label = label; }
	public void setChecked( boolean isChecked ){ this.checked = isChecked; }
	public String getLabel() { return this.label; }
	public void setRunning( boolean isRunning ){ this.running = isRunning; }
	public String getClassName(){ return this.className; }
	public void setStoppable( boolean isStoppable ){ this.stoppable = isStoppable; }
	public String getShortClassName() { return this.shortClassName; }
	public void setRegistered( boolean isRegistered ){ this.registered = isRegistered; }
	public Drawable getIcon() { return this.icon; }
	public boolean isChecked(){ return this.checked; }
	public boolean isRunning() { return this.running; }
	public boolean isStoppable(){ return this.stoppable; }
}

/*
 * Holds one log record, made of a millisecond timestamp, a message and an integer type code, and
 * turns the type code into display text.
 */
package jp.telvotix.imxs.servicekiller;

import android.content.Context;

import jp.imxs.skr.servicekiller.R;

public class LogEntry {
	/**
	 * Type codes stored with each entry; ServiceKiller records SUCCESS and FAILED, and LogAdapter
	 * picks a label colour from them.
	 */
	public final static int DEBUG = 1;
	public final static int SUCCESS = 2;
	public final static int FAILED = 3;
	public final static int NO_SERVICE = 4;
	public final static int HAS_BEEN_BOUND = 5;
	
	private long time;
	private String message;
	private int type;
	
	public LogEntry( long time, String message, int type ){
		this.time = time;
		this.message = new String( message );
		this.type = type;
	}
	
	public long getTime (){
		return this.time;
	}
	
	/**
	 * Most types resolve to a string resource through the context. HAS_BEEN_BOUND returns fixed
	 * English text instead, and an unknown code returns an empty string.
	 */
	public String getTypeLabel( Context context ){
		int resId;

		switch( this.type ){
		case DEBUG :
			resId = R.string.log_type_debug;
			break;
		case SUCCESS :
			resId = R.string.log_type_success;
			break;
		case NO_SERVICE :
			resId = R.string.log_type_no_service;
			break;
		case HAS_BEEN_BOUND :
			return "Service has been bound.";
		case FAILED :
			resId = R.string.log_type_failed;
			break;
		default :
			return "";
		}
		return context.getText( resId ).toString();
	}
	
	public String getMessage(){
		return this.message;
	}
	
	public int getType(){
		return this.type;
	}
}

package jp.telvotix.imxs.servicekiller.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the default shared preferences, the store the settings screen writes. Each
 * getter falls back on the resource whose id it is given.
 */
public class Settings {
	private Context context;
	private SharedPreferences preferences;

	public Settings(Context context) {
		this.context = context;
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean getBoolean(String key, int defaultResId) {
		return preferences.getBoolean(key, context.getResources().getBoolean(defaultResId));
	}

	public int getInt(String key, int defaultResId) {
		return preferences.getInt(key, context.getResources().getInteger(defaultResId));
	}

	/**
	 * List preferences store their values as strings, so the value and its default string
	 * resource are parsed as a long.
	 */
	public long getLong(String key, int defaultResId) {
		return Long.parseLong(preferences.getString(key, context.getString(defaultResId)));
	}

	public void saveBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public void saveInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}
}

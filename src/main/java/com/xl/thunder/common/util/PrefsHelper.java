/*
 * Thin wrapper over one private SharedPreferences file chosen by name at construction; getDefault
 * always uses the name basic_main_sp. Writes go through apply, which updates the in-memory values
 * at once and saves to disk asynchronously, so no write result reaches the caller.
 */
package com.xl.thunder.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsHelper {

	private final SharedPreferences prefs;
	public PrefsHelper(Context context, String name) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
	
	public final void putInt(String key, int value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
        editor.apply();
	}
	
	public final int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public final void putString(String key, String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
        editor.apply();
	}
	
	public final String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

    public static PrefsHelper getDefault(Context context) {
        return new PrefsHelper(context, "basic_main_sp");
    }
}

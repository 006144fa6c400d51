/*
 * Reads and writes one boolean in the private preferences file newad_cache; it reads false until
 * set, and this class has no way to clear it again.
 */
package com.syrevo.newad.utils;

import android.content.Context;

/**
 * Whether the API has accepted "active", kept in the app's SharedPreferences.
 */
public class CacheUtil {
	private static final String PREFS_NAME = "newad_cache";
	private static final String KEY_ACTIVE = "active";

	public static boolean getActiveFlag(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_ACTIVE, false);
	}

	public static void setActiveFlag(Context context) {
		// commit() writes synchronously, so the flag is on disk before this method returns.
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_ACTIVE, true).commit();
	}
}

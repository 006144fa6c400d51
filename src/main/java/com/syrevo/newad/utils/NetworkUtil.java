/*
 * Gets the MAC through the engine's ExtUtil helper and asks ConnectivityManager whether the active
 * network is connected.
 */
package com.syrevo.newad.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanrinex.sg2d.android.os.ExtUtil;

public class NetworkUtil {

	public static String getMacAddress(Context context) {
		return ExtUtil.getMac();
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when there is no default network, and that counts as not
		// connected.
		return info != null && info.isConnected();
	}
}

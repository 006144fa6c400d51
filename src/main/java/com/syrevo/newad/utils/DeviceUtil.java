/*
 * Reads three device facts: the telephony device id, behind a runtime check of READ_PHONE_STATE,
 * the OS release string and the model name from Build.
 */
package com.syrevo.newad.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

public class DeviceUtil {

	/**
	 * "nil" without READ_PHONE_STATE or on any error, else the device id.
	 */
	public static String getImei(Context context) {
		try {
			if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				return "nil";
			}
			// Any exception from the service lookup, the cast or getDeviceId falls to the catch
			// and gives "nil"; a null from getDeviceId is returned as is, not as "nil".
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
			return "nil";
		}
	}

	public static String getAndroidSdkVersionName() {
		// This is the user-visible release string, not the numeric API level.
		return Build.VERSION.RELEASE;
	}

	public static String getPhoneType() {
		return Build.MODEL;
	}
}

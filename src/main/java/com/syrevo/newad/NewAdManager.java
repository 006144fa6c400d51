/*
 * Singleton that collects device and app identifiers once and turns game milestones into report
 * maps. init must run first. It reads the app key from manifest metadata, caches the package mark,
 * MAC, IMEI, OS version and phone model, then sends an "active" report. Each upload method copies
 * the cached values into a new map through addSameParams, adds its own fields and passes the map
 * to NewAd_Service.startUpload, which stores and sends it. Until init finds a non-empty app key,
 * every upload is logged and dropped.
 */
package com.syrevo.newad;

import android.content.Context;
import android.text.TextUtils;

import com.syrevo.newad.utils.AssetsUtil;
import com.syrevo.newad.utils.DeviceUtil;
import com.syrevo.newad.utils.LogUtil;
import com.syrevo.newad.utils.ManifestUtil;
import com.syrevo.newad.utils.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

public class NewAdManager {
	/**
	 * Read from the manifest metadata key VXY_NewAd_AppKey; null or empty means the manager is not
	 * initialised.
	 */
	private String mAppKey;
	private boolean mDebug = false;
	private String mImei;
	private String mMacAddr;
	private String mOsVer;
	private String mPhoneType;
	private String mPkgMark;

	private NewAdManager() {
	}

	/**
	 * The "do" value names the report kind; NewAd_Service reads it back to skip repeated "active"
	 * reports and to set the stored request's type. "os" is always the constant "2".
	 */
	private void addSameParams(Map<String, String> params, String type) {
		params.put("do", type);
		params.put("app_key", this.mAppKey);
		params.put("package_mark", this.mPkgMark);
		params.put("os", "2");
		params.put("mac", this.mMacAddr);
		params.put("imei", this.mImei);
		params.put("agent", this.mOsVer);
		params.put("machine_version", this.mPhoneType);
	}

	public static NewAdManager getInstance() {
		// The holder class is initialised on first use, and class initialisation runs only once,
		// so a single instance is created.
		return NewAdManagerInstance.sInstance;
	}

	private boolean isInited() {
		// TextUtils.isEmpty treats both null and "" as missing, so a manifest without the key
		// stops every report from being sent.
		if (TextUtils.isEmpty(this.mAppKey)) {
			LogUtil.i("The NewAd is not init, because the appKey is null");
			return false;
		}
		return true;
	}

	private void uploadActive(Context context) {
		if (isInited()) {
			HashMap<String, String> params = new HashMap<String, String>();
			addSameParams(params, "active");
			NewAd_Service.startUpload(context, params);
		}
	}

	private void uploadOnline(Context context, String userId, String roleId, String serverId, int time) {
		if (isInited()) {
			HashMap<String, String> params = new HashMap<String, String>();
			addSameParams(params, "online");
			params.put("user_id", userId);
			params.put("role_id", roleId);
			// The time is sent as a decimal string, e.g. 120 becomes "120".
			params.put("time", String.valueOf(time));
			NewAd_Service.startUpload(context, params);
		}
	}

	/**
	 * Identifiers are read once here and reused by every later report. Calling init again
	 * refreshes them and asks for another "active" report, which startUpload skips once the active
	 * flag is set.
	 */
	public void init(Context context, boolean debug) {
		this.mDebug = debug;
		this.mAppKey = ManifestUtil.getString(context, "VXY_NewAd_AppKey", null);
		this.mPkgMark = AssetsUtil.getPkgMark(context);
		this.mMacAddr = NetworkUtil.getMacAddress(context);
		this.mImei = DeviceUtil.getImei(context);
		this.mOsVer = DeviceUtil.getAndroidSdkVersionName();
		this.mPhoneType = DeviceUtil.getPhoneType();
		// Must come after the fields are filled, since addSameParams copies them into the "active"
		// map.
		uploadActive(context);
	}

	public boolean isDebug() {
		return this.mDebug;
	}

	public void uploadCharge(Context context, String userId, String roleId, String orderId, int amount, int payTime) {
		if (isInited()) {
			HashMap<String, String> params = new HashMap<String, String>();
			addSameParams(params, "pay");
			params.put("user_id", userId);
			params.put("role_id", roleId);
			params.put("order_id", orderId);
			// Amount and pay time are sent as decimal strings, e.g. amount 600 becomes "600"; no
			// unit conversion happens here.
			params.put("amount", String.valueOf(amount));
			params.put("pay_time", String.valueOf(payTime));
			NewAd_Service.startUpload(context, params);
		}
	}

	public void uploadEvent(Context context, String eventId) {
		if (isInited()) {
			HashMap<String, String> params = new HashMap<String, String>();
			addSameParams(params, "event");
			params.put("event_id", eventId);
			NewAd_Service.startUpload(context, params);
		}
	}

	public void uploadLogin(Context context, String userId, String roleId) {
		if (isInited()) {
			HashMap<String, String> params = new HashMap<String, String>();
			addSameParams(params, "login");
			params.put("user_id", userId);
			params.put("role_id", roleId);
			NewAd_Service.startUpload(context, params);
		}
	}

	public void uploadRegister(Context context, String userId) {
		if (isInited()) {
			HashMap<String, String> params = new HashMap<String, String>();
			addSameParams(params, "reg");
			params.put("user_id", userId);
			NewAd_Service.startUpload(context, params);
		}
	}

	public void uploadRoleCreate(Context context, String userId, String roleId, String roleName, String serverId) {
		if (isInited()) {
			HashMap<String, String> params = new HashMap<String, String>();
			addSameParams(params, "create");
			params.put("user_id", userId);
			params.put("role_id", roleId);
			params.put("role_name", roleName);
			params.put("server_id", serverId);
			NewAd_Service.startUpload(context, params);
		}
	}

	public void uploadRoleUpgrade(Context context, String userId, String roleId, String level, String serverId) {
		if (isInited()) {
			HashMap<String, String> params = new HashMap<String, String>();
			addSameParams(params, "level");
			params.put("user_id", userId);
			params.put("role_id", roleId);
			// The level is passed through as the caller gives it, already a string.
			params.put("level", level);
			params.put("server_id", serverId);
			NewAd_Service.startUpload(context, params);
		}
	}

	/**
	 * Holder that defers creating the singleton until getInstance first touches it.
	 */
	private static class NewAdManagerInstance {
		private static final NewAdManager sInstance = new NewAdManager();

		private NewAdManagerInstance() {
		}
	}
}

/*
 * Stores each report in AdRequestDB and posts it over HTTP from an IntentService worker thread,
 * which handles queued intents one at a time. startUpload runs on the caller's thread. It saves
 * the request with status "F" and, only when the network is up, queues an intent that carries the
 * params and a fresh uuid. The worker posts that request with up to three tries, then gives each
 * stored failure one try. A success updates its row by uuid, and a successful "active" report sets
 * a flag that makes startUpload drop later ones.
 */
package com.syrevo.newad;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.syrevo.newad.db.AdRequest;
import com.syrevo.newad.db.AdRequestDB;
import com.syrevo.newad.utils.CacheUtil;
import com.syrevo.newad.utils.HttpUtil;
import com.syrevo.newad.utils.LogUtil;
import com.syrevo.newad.utils.ManifestUtil;
import com.syrevo.newad.utils.NetworkUtil;
import com.syrevo.newad.utils.ParamsUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class NewAd_Service extends IntentService {
	private static final int DB_RE_UPLOAD_TIMES = 1;
	private static final int FIRST_RE_UPLOAD_TIMES = 3;
	/**
	 * Pause between tries in ms: 30 s normally, and TEST_INTERVALS (5 s) when NewAdManager is in
	 * debug mode.
	 */
	private static final int FORMAL_INTERVALS = 30000;
	private static final String KEY_UUID = "uuid";
	private static final int TEST_INTERVALS = 5000;
	private static final String UPLOAD_PARAMS = "upload_params";
	// Requests whose own intent is still queued: the resend of stored failed requests skips them.
	private static final Set<String> sQueuedUuids = Collections.synchronizedSet(new HashSet<String>());

	public NewAd_Service() {
		super("NewAd_Service");
	}

	private void reportData(String uuid, String type, HashMap<String, String> params, int maxUploadTimes) {
		try {
			int uploadTimes = 0;
			int intervals = NewAdManager.getInstance().isDebug() ? TEST_INTERVALS : FORMAL_INTERVALS;
			boolean uploadSuc = false;
			LogUtil.i("the type " + type + " upload params is " + params);

			// With maxUploadTimes 3 and every try failing, the order is try 1, sleep, try 2,
			// sleep, try 3, then exit without a third sleep, so the worst case waits 60 s in
			// release mode. With 1, the loop tries once and never sleeps.
			do {
				uploadTimes++;
				LogUtil.i("the type " + type + " upload begin, current times is " + uploadTimes);
				try {
					String result = HttpUtil.httpPost(ManifestUtil.getString(this, "VXY_NewAd_Url", "https://adapi.example/api.php"), params);
					LogUtil.i("the type " + type + " upload result is " + result);
					// Success means the JSON field "status" equals 1. A failed post or a non-JSON
					// reply counts as a failed try.
					uploadSuc = new JSONObject(result).optInt("status") == 1;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				if (uploadSuc) {
					if ("active".equals(type)) {
						CacheUtil.setActiveFlag(this);
					}
					// Updates the stored row for this uuid so it no longer carries the failed
					// status it was saved with.
					AdRequestDB.getInstance(this).updateRequestStatus(uuid);
					LogUtil.i("the type " + type + " upload successed!");
					return;
				} else if (uploadTimes < maxUploadTimes) {
					// An interrupt during this sleep lands in the outer catch and ends further
					// tries for this request.
					Thread.sleep(intervals);
				}
			} while (uploadTimes < maxUploadTimes);
			LogUtil.i("the type " + type + " upload finished!");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void startUpload(Context context, HashMap<String, String> uploadParams) {
		// Skipped only when this is an "active" report and the active flag is already set; every
		// other kind is always stored.
		if (!"active".equals(uploadParams.get("do")) || !CacheUtil.getActiveFlag(context)) {
			// Rows already marked successful are pruned before each new insert.
			AdRequestDB.getInstance(context).deleteSuccessRequest();
			String uuid = UUID.randomUUID().toString();
			AdRequest request = new AdRequest();
			request.setUUID(uuid);
			request.setParams(uploadParams);
			request.setStatus("F");
			request.setType(uploadParams.get("do"));
			// Stored before the network check, so a report made offline stays as a failed row for
			// a later worker pass to resend.
			AdRequestDB.getInstance(context).addRequest(request);
			if (NetworkUtil.isNetworkConnected(context)) {
				// The uuid travels inside the params so the worker can tie the post to its stored
				// row.
				uploadParams.put(KEY_UUID, uuid);
				// Added before startService so that a worker busy with an earlier intent skips
				// this row in its resend loop and leaves it to this intent.
				sQueuedUuids.add(uuid);
				Intent intent = new Intent(context, NewAd_Service.class);
				intent.putExtra(UPLOAD_PARAMS, uploadParams);
				context.startService(intent);
				return;
			}
			LogUtil.e("Network Unavailable");
		} else {
			LogUtil.i("the type active has uploaded, no need upload again.");
		}
	}

	protected void onHandleIntent(Intent intent) {
		try {
			HashMap<String, String> uploadParams = (HashMap) intent.getSerializableExtra(UPLOAD_PARAMS);
			String type = uploadParams.get("do");
			// Removed before posting, so once this intent is handled its row is open to later
			// resend passes if the post failed.
			sQueuedUuids.remove(uploadParams.get(KEY_UUID));
			// The new request gets three tries, then every stored failed request that no queued
			// intent will send gets one.
			reportData(uploadParams.get(KEY_UUID), type, ParamsUtil.constructUploadMap(uploadParams), FIRST_RE_UPLOAD_TIMES);
			for (AdRequest errorRequest : AdRequestDB.getInstance(this).getAllFailedRequests()) {
				if (sQueuedUuids.contains(errorRequest.getUUID())) {
					continue;
				}
				// Stored params are rebuilt through constructUploadMap, the same step a fresh
				// request goes through, before posting.
				errorRequest.setParams(ParamsUtil.constructUploadMap(errorRequest.getParams()));
				reportData(errorRequest.getUUID(), errorRequest.getType(), errorRequest.getParams(), DB_RE_UPLOAD_TIMES);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}

package com.syrevo.newad.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The params map as the one string of the params column (a JSON object), and back.
 */
public class MapUtil {

	public static String mapToString(HashMap<String, String> map) {
		return new JSONObject(map).toString();
	}

	public static HashMap<String, String> stringToMap(String str) {
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JSONObject json = new JSONObject(str);
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, json.getString(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}
}

package com.syrevo.newad.utils;

import java.util.HashMap;

public class ParamsUtil {

	/**
	 * The map that is posted: a new map of the params handed in, so a stored request is not
	 * changed by it.
	 */
	public static HashMap<String, String> constructUploadMap(HashMap<String, String> params) {
		return new HashMap<String, String>(params);
	}
}

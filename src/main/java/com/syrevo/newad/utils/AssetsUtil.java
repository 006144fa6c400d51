package com.syrevo.newad.utils;

import android.content.Context;

import java.io.IOException;
import java.util.Scanner;

public class AssetsUtil {
	private static final String PKG_MARK_FILE = "package_mark.txt";

	/**
	 * The trimmed text of the app's asset package_mark.txt, or "" when the app has none.
	 */
	public static String getPkgMark(Context context) {
		try {
			Scanner scanner = new Scanner(context.getAssets().open(PKG_MARK_FILE), "UTF-8").useDelimiter("\\A");
			String mark = scanner.hasNext() ? scanner.next().trim() : "";
			scanner.close();
			return mark;
		} catch (IOException e) {
			return "";
		}
	}
}

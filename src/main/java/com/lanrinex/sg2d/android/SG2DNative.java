package com.lanrinex.sg2d.android;

import android.content.Context;

public class SG2DNative
{
	/**
	 * Set by the host app before the engine's Java helpers (ExtUtil) are called.
	 */
	public static Context context;
}

/*
 * Lazily created process-wide holder of screen width, height, density and two info strings, which
 * toArray hands out as strings.
 */
package com.youdao.sdk.other;

import android.content.Context;

public class DisplayInfo {
	private static DisplayInfo instance = null;
	private volatile long lastUpdateTime = 0;
	private String secondaryInfo = "";
	private String primaryInfo = "";
	private int width;
	private int height;
	private float density;
	private volatile boolean initialized = false;

	private DisplayInfo() {};

	public synchronized static DisplayInfo getInstance() {
		if (instance == null) {
			instance = new DisplayInfo();
		}
		return instance;
	}

	public void reset() {
	}

	public void init(Context context) {}

	/**
	 * Fixed order: width, height, density, primaryInfo, secondaryInfo; density goes through
	 * String.valueOf(float), so 2 gives "2.0".
	 */
	public String[] toArray() {
		String[] info = new String[5];
		info[0] = String.valueOf(width);
		info[1] = String.valueOf(height);
		info[2] = String.valueOf(density);
		info[3] = primaryInfo;
		info[4] = secondaryInfo;
		return info;
	}
}

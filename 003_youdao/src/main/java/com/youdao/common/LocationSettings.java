package com.youdao.common;

// Holds how the device location is collected for ads.
public class LocationSettings {

	public enum AccuracyMode {
		// The location is reported as collected.
		NORMAL,

		// The coordinates are rounded to the configured precision.
		TRUNCATED,

		// No location is collected.
		DISABLED
	}

	/**
	 * Volatile, so a mode set on one thread is seen by the next fetch on any thread.
	 */
	public static volatile AccuracyMode mode = AccuracyMode.NORMAL;
	/**
	 * The number of decimal places kept in TRUNCATED mode. It is passed straight to
	 * BigDecimal.setScale.
	 */
	public static volatile int precision = 6;

	public static AccuracyMode getMode() {
		return LocationSettings.mode;
	}

	public static int getPrecision() {
		return LocationSettings.precision;
	}

}

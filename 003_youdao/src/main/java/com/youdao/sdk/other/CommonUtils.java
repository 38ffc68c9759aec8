/*
 * Static helpers: SHA-1 hex digest, a wrapping process-wide sequence, a bit-flag test,
 * installed-package and location comparisons, a same-day check and a Wi-Fi MAC lookup. The only
 * shared state is the atomic sequence counter.
 */
package com.youdao.sdk.other;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

public class CommonUtils {

	/**
	 * Starts at 1, so the first nextSequence call returns 1.
	 */
	private final static AtomicLong sequenceCounter = new AtomicLong(1);

	/**
	 * Digests the UTF-8 bytes into 40 lowercase hex characters; any exception, including a null
	 * input, yields "".
	 */
	public static String sha1Hex(String stringToDigest) {
		StringBuilder sb = new StringBuilder();

		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			byte[] data = stringToDigest.getBytes("UTF-8");
			digest.update(data, 0, data.length);

			for (byte b : digest.digest()) {
				sb.append(String.format("%02X", b));
			}
		} catch (Exception e) {
			return "";
		}

		return sb.toString().toLowerCase();
	}

	/**
	 * Generates a sequence numbers that increments with every call. Thread-safe.
	 */
	public static long nextSequence() {
		long current;
		long next;

		// Compare-and-set loop: if another thread moved the counter between get and set, it
		// re-reads and retries. It returns the value before the increment. When next would reach
		// Long.MAX_VALUE it becomes 1, so after MAX_VALUE - 1 is returned the next call returns 1.
		do {
			current = sequenceCounter.get();
			next = current + 1;

			if (next > Long.MAX_VALUE - 1) {
				next = 1;
			}

		} while (sequenceCounter.compareAndSet(current, next) == false);

		return current;
	}

	/**
	 * True if any bit of flag is set in flags; a flag of 0 is always false.
	 */
	public static boolean hasFlag(int flags, int flag) {
		return (flags & flag) != 0;
	}

	public static boolean isPackageInstalled(String packageName, Context context) {
		boolean isInstalled;
		try {
			// getPackageInfo throws NameNotFoundException for an absent package, which is mapped
			// to false below.
			isInstalled = context.getPackageManager().getPackageInfo(packageName, 0) != null;
		} catch (PackageManager.NameNotFoundException e) {
			isInstalled = false;
		}
		return isInstalled;
	}

	public static String safeReplace(final String str, final String searchChars, final String newChar) {
		// Null or empty input gives null, not an empty string.
		return TextUtils.isEmpty(str) ? null : str.replace(searchChars, newChar);
	}

	/**
	 * Whether a new fix beats the current one: any fix beats none, one more than two minutes
	 * newer wins, one more than two minutes older loses, and in between the more accurate wins.
	 */
	public static boolean isBetterLocation(Location location, Location currentBestLocation) {
		if (location == null) {
			return false;
		}
		if (currentBestLocation == null) {
			return true;
		}
		// Positive means the new fix is newer: one taken 3 minutes later gives 180000 > 120000 and
		// wins at once.
		long timeDelta = location.getTime() - currentBestLocation.getTime();
		if (timeDelta > TWO_MINUTES) {
			return true;
		}
		if (timeDelta < -TWO_MINUTES) {
			return false;
		}
		// Lower getAccuracy means a smaller error radius; equal accuracy favours the new fix.
		return location.getAccuracy() <= currentBestLocation.getAccuracy();
	}

	private static final long TWO_MINUTES = 2 * 60 * 1000L;

	public static boolean isToday(Date date) {
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		Calendar today = Calendar.getInstance();
		// Compares year and day of year in the default time zone.
		return day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
				&& day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * The Wi-Fi interface's hardware address read from the network interfaces, for devices whose
	 * WifiInfo hides it; "" when there is none.
	 */
	public static String getMacAddress() {
		try {
			// Only the interface named wlan0 that has a hardware address counts; its bytes are
			// joined as lowercase two-digit hex with colons, e.g. "0a:1b:...". Any exception while
			// listing interfaces yields "".
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] address = networkInterface.getHardwareAddress();
				if (!"wlan0".equalsIgnoreCase(networkInterface.getName()) || address == null) {
					continue;
				}
				StringBuilder mac = new StringBuilder();
				for (byte b : address) {
					mac.append(mac.length() == 0 ? "" : ":").append(String.format("%02x", b));
				}
				return mac.toString();
			}
		} catch (Exception e) {
			return "";
		}
		return "";
	}

	

}

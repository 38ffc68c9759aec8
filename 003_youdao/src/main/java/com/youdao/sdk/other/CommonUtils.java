package com.youdao.sdk.other;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicLong;

public class CommonUtils {

	private final static AtomicLong sequenceCounter = new AtomicLong(1);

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

		do {
			current = sequenceCounter.get();
			next = current + 1;

			if (next > Long.MAX_VALUE - 1) {
				next = 1;
			}

		} while (sequenceCounter.compareAndSet(current, next) == false);

		return current;
	}

	public static boolean hasFlag(int flags, int flag) {
		return (flags & flag) != 0;
	}

	public static boolean isPackageInstalled(String requestIntent, Context context) {
		boolean isInstalled;
		try {
			isInstalled = context.getPackageManager().getPackageInfo(requestIntent, 0) != null;
		} catch (PackageManager.NameNotFoundException e) {
			isInstalled = false;
		}
		return isInstalled;
	}

	public static String safeReplace(final String str, final String searchChars, final String newChar) {
		return TextUtils.isEmpty(str) ? null : str.replace(searchChars, newChar);
	}

	

}

/*
 * Looks up the device location for ad requests, limiting how often fresh provider updates are
 * requested and caching the best fix seen. fetchLocation reads the last known GPS and network
 * fixes, keeps the better of the two or the cached lastLocation, optionally rounds the
 * coordinates, and returns the location with an error code. The two listeners feed lastLocation
 * while updates are registered, and a delayed task removes them shortly after each call. All state
 * is static and shared across callers, so the error code returned reflects whichever step last
 * wrote it.
 */
package com.youdao.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.nativeads.NativeErrorCode;
import com.youdao.sdk.other.CommonUtils;
import com.youdao.sdk.other.NetworkChecker;

import java.math.BigDecimal;

public class LocationHelper {

	/**
	 * Minimum interval between location requests, in milliseconds.
	 */
	private final static long MIN_UPDATE_INTERVAL_MS = 30 * 1000;// 30s
	/**
	 * Time of the last update request. Starting at zero lets the first call request updates. It is
	 * set before the permission check, so a call without permission still uses up the 30-second
	 * window.
	 */
	public static long lastRequestTime;
	public static Location lastLocation;
	/**
	 * Last failure seen. It is cleared to null when fetchLocation returns a usable location, so a
	 * later DISABLED call may return null here.
	 */
	public static NativeErrorCode errorCode = NativeErrorCode.LOCATION_UNSPECIFIED;

	/**
	 * Replaces the cached location only when CommonUtils.isBetterLocation accepts the new fix over
	 * it. A disabled provider records LOCATION_PROVIDER_DISABLED.
	 */
	public static final LocationListener networkListener = new LocationListener() {
		public void onLocationChanged(final Location location) {
			if (CommonUtils.isBetterLocation(location, getLastLocation())) {
				setLastLocation(location);
			}
		}

		public void onProviderDisabled(final String provider) {
			setErrorCode(NativeErrorCode.LOCATION_PROVIDER_DISABLED);
		}

		public void onProviderEnabled(final String provider) {
		}

		public void onStatusChanged(final String provider, final int status, final Bundle extras) {
		}
	};

	/**
	 * Same logic as the network listener, registered for the GPS provider.
	 */
	public static final LocationListener gpsListener = new LocationListener() {
		public void onLocationChanged(final Location location) {
			if (CommonUtils.isBetterLocation(location, getLastLocation())) {
				setLastLocation(location);
			}
		}

		public void onProviderDisabled(final String provider) {
			setErrorCode(NativeErrorCode.LOCATION_PROVIDER_DISABLED);
		}

		public void onProviderEnabled(final String provider) {
		}

		public void onStatusChanged(final String provider, final int status, final Bundle extras) {
		}
	};

	/**
	 * Returns a two-element array: the location or null, then the error code. Each provider block
	 * catches its own exceptions, so a GPS failure still lets the network fix be tried, and the
	 * later failure's code wins.
	 */
	public static Object[] fetchLocation(final Context context, final int precision, final LocationSettings.AccuracyMode mode) {
		if (mode == LocationSettings.AccuracyMode.DISABLED) {
			return new Object[] { null, errorCode };
		}
		Location gpsLocation = null;
		Location networkLocation = null;
		boolean canRequestUpdate = false;
		final long now = System.currentTimeMillis();
		if (now - lastRequestTime >= MIN_UPDATE_INTERVAL_MS) {
			canRequestUpdate = true;
			lastRequestTime = now;
		}

		if (!NetworkChecker.hasLocationPermission(context)) {
			return new Object[] { null, (errorCode = NativeErrorCode.LOCATION_PERMISSION_NEEDED) };
		}

		final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				// Request updates at most once every 30 seconds; otherwise use the cached location.
				if (canRequestUpdate) {
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100, 1, gpsListener);
				}
				gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
		} catch (final SecurityException s) {
			YouDaoLog.d("Failed to retrieve GPS location: access appears to be disabled.");
			errorCode = NativeErrorCode.LOCATION_PERMISSION_NEEDED;
		} catch (final IllegalArgumentException iae) {
			YouDaoLog.d("Failed to retrieve GPS location: device has no GPS provider.");
			errorCode = NativeErrorCode.LOCATION_PROVIDER_DISABLED;
		} catch (final Exception e) {
			YouDaoLog.d("Failed to retrieve GPS location exception = " + e.getMessage());
			errorCode = NativeErrorCode.LOCATION_UNSPECIFIED;
		}

		try {
			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				if (canRequestUpdate) {
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100, 1, networkListener);
				}
				networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (final SecurityException s) {
			YouDaoLog.d("Failed to retrieve network location: access appears to be disabled.");
			errorCode = NativeErrorCode.LOCATION_PERMISSION_NEEDED;
		} catch (final IllegalArgumentException iae) {
			YouDaoLog.d("Failed to retrieve network location: device has no network provider.");
			errorCode = NativeErrorCode.LOCATION_PROVIDER_DISABLED;
		} catch (final Exception e) {
			YouDaoLog.d("Failed to retrieve network location exception = " + e.getMessage());
			errorCode = NativeErrorCode.LOCATION_UNSPECIFIED;
		}

		Location result = null;
		if (gpsLocation != null || networkLocation != null) {
			if (gpsLocation != null && networkLocation != null) {
				// When both fixes exist, the network fix is taken only if it is judged better than
				// the GPS fix; otherwise GPS is kept.
				result = CommonUtils.isBetterLocation(networkLocation, gpsLocation) ? networkLocation : gpsLocation;
			} else {
				result = gpsLocation != null ? gpsLocation : networkLocation;
			}
		}

		// Here, the new location may be older than the last
		if (CommonUtils.isBetterLocation(lastLocation, result)) {
			result = lastLocation;
		}

		if (mode == LocationSettings.AccuracyMode.TRUNCATED && result != null) {
			// Uses HALF_DOWN rounding at the given scale: with precision 2, 39.915 becomes 39.91
			// and 39.916 becomes 39.92. The Location is changed in place, so if result is
			// lastLocation, the cached fix is rounded too.
			result.setLatitude(BigDecimal.valueOf(result.getLatitude()).setScale(precision, BigDecimal.ROUND_HALF_DOWN).doubleValue());
			result.setLongitude(BigDecimal.valueOf(result.getLongitude()).setScale(precision, BigDecimal.ROUND_HALF_DOWN).doubleValue());
		}

		// Now that we're finished, cancel future location updates.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!NetworkChecker.hasLocationPermission(context)) {
					return;
				}

				try {
					locationManager.removeUpdates(networkListener);
				} catch (final SecurityException e) {
					YouDaoLog.d("Failed to removeUpdate networklocationListener: access appears to be disabled.");
				}
				try {
					locationManager.removeUpdates(gpsListener);
				} catch (final SecurityException e) {
					YouDaoLog.d("Failed to removeUpdate gpslocationListener: access appears to be disabled.");
				}
			}
		}, 220);


		// A result whose latitude and altitude are both zero is discarded. errorCode is cleared
		// only when a result is kept.
		if (result != null && (result.getLatitude() != 0 || result.getAltitude() != 0)) {
			errorCode = null;
		} else {
			result = null;
		}

		return new Object[] { result, errorCode };
	}

	public static Location getLastLocation() {
		return lastLocation;
	}

	public static Location setLastLocation(final Location lastLocation) {
		return LocationHelper.lastLocation = lastLocation;
	}

	public static NativeErrorCode setErrorCode(final NativeErrorCode errorCode) {
		return LocationHelper.errorCode = errorCode;
	}

}

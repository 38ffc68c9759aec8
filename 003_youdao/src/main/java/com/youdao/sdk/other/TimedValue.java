/*
 * Pairs a value with its creation time from uptimeMillis, which pauses during deep sleep.
 */
package com.youdao.sdk.other;

import android.os.SystemClock;

public class TimedValue<T> {
    public final T value;
    public long timestampMillis;

    public TimedValue(T value) {
        this.value = value;
        this.timestampMillis = SystemClock.uptimeMillis();
    }
}

/*
 * Gives the current time zone and date through a replaceable INSTANCE, so the static getters and
 * the offset formatter follow whatever provider is installed.
 */
package com.youdao.sdk.other;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeProvider{

    public static TimeProvider INSTANCE = new TimeProvider();

    public static TimeZone getTimeZone() {
        return INSTANCE.provideTimeZone();
    }

    public static Date getDate() {
        return INSTANCE.provideDate();
    }

    /**
     * get time zone offset like +0800
     * @return timeZoneOffset
     */
    public static String getTimeZoneOffset() {
        // The Z pattern gives a sign and four digits, so a zone five and a half hours ahead of UTC
        // formats as +0530.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("Z");
        simpleDateFormat.setTimeZone(TimeProvider.getTimeZone());
        return simpleDateFormat.format(TimeProvider.getDate());
    }

    public TimeZone provideTimeZone() {
        return TimeZone.getDefault();
    }

    public Date provideDate() {
        return new Date();
    }

}

package com.youdao.sdk.app;

import com.youdao.sdk.common.logging.YouDaoLog;

/**
 * Usage statistics of the offline parts. There is no statistics server: each record goes to the
 * log.
 */
public class Stats {

    public static void doOtherStatistics(String action, String query, String result) {
        // The result is written before the query, the reverse of the parameter order.
        YouDaoLog.d("stats " + action + " " + result + " " + query);
    }

    public static void doOtherStatistics(String action, String query, String result, Language from, Language to) {
        // The direction prints as enum names, for example "CHINESE-ENGLISH".
        YouDaoLog.d("stats " + action + " " + result + " " + query + " " + from + "-" + to);
    }
}

package com.youdao.sdk.app;

/**
 * Stand-in for the licence server that authorises offline use. That server can't be had here, so
 * the stand-in always refuses, whatever the app key.
 */
public class Auth {

    public static boolean isOfflineAuth() {
        return false;
    }
}

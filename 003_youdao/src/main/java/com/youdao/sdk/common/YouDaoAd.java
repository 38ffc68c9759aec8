package com.youdao.sdk.common;

/**
 * Central class for global options related to SDK ads and the SDK as a whole.
 */
public class YouDaoAd {
    /**
     * Process-wide settings created when the class loads; every caller gets these same instances.
     */
    private static final YouDaoOptions youDaoOptions = new YouDaoOptions();

    private static final NativeDownloadOptions nativeDownloadOptions = new NativeDownloadOptions();

    public YouDaoAd() {
    }

    public static YouDaoOptions getYouDaoOptions() {
        return youDaoOptions;
    }

    public static NativeDownloadOptions getNativeDownloadOptions() {
        return nativeDownloadOptions;
    }

    /**
     * Pauses rather than cancels, acting on every download the manager holds.
     */
    public static void stopDownload() {
        AppDownloadManager.getInstance().pauseAll();
    }
}

/*
 * Holds one global set of texts, flags and icon IDs that the download dialog and notifications
 * read through the ApkDownloadDialogConfig methods, with setters to change them at runtime;
 * YouDaoAd keeps a single static instance of it. Two PropertyListener strategies compute per-ad
 * strings from a NativeResponse and a Context, and either can be swapped through its setter. APK
 * paths are not stored but derived from NotificationConfig.sdkStoragePath on each call.
 */
package com.youdao.sdk.common;

import android.content.Context;
import android.text.TextUtils;

import com.youdao.sdk.nativeads.NativeResponse;
import com.youdao.sdk.other.ApkDownloadDialogConfig;
import com.youdao.sdk.other.NotificationConfig;

@Deprecated
public class NativeDownloadOptions implements ApkDownloadDialogConfig{

    /**
     * Strategy that builds a display string for one ad; an implementation receives the ad's
     * response and a Context and returns the text to show.
     */
    public static interface PropertyListener{
        public String getText(NativeResponse nativeResponse, Context context);
    }

    public static final PropertyListener TIP_PROPERTY_LISTENER = new PropertyListener() {
        @Override
        public String getText(NativeResponse nativeResponse, Context context) {
            // Default tip: builds the prompt from the response's download title, not from its
            // display title.
            return NotificationConfig.buildDownloadPrompt(nativeResponse.getDownloadTitle(), context);
        }
    };

    public static final PropertyListener TITLE_PROPERTY_LISTENER = new PropertyListener() {
        @Override
        public String getText(NativeResponse nativeResponse, Context context) {
            // Default title: the ad's own title, or a fixed fallback label when that title is null
            // or empty.
            return TextUtils.isEmpty(nativeResponse.getTitle())?"推广":nativeResponse.getTitle();
        }
    };

    /**
     * Both start as the shared static strategies; the setters do no null check, so a null passed
     * in is returned as is by the getters.
     */
    private PropertyListener tipListener = TIP_PROPERTY_LISTENER;
    private PropertyListener titleListener = TITLE_PROPERTY_LISTENER;

    /**
     * Each setting is volatile, so a value written by one thread is seen by the next read on
     * another; fields are written one at a time, so a reader can see a mix of old and new values
     * during a run of setter calls.
     */
    private volatile boolean isConfirmDialogEnabled = true;
    private volatile String title = "应用下载";
    private volatile String startTips = "开始下载...";
    private volatile String failTips = "下载失败";
    private volatile String failNotWiFiTips = "网络环境为非WiFi，已停止下载";
    private volatile String networkOutTip = "无法连接网络，请稍后再试";
    private volatile String taskDownloading = "已有任务正在下载，请稍后再试";
    private volatile String okText = "确定";
    private volatile String cancelText = "取消";
    /**
     * 0 is not a valid Android resource ID, so it marks that no icon has been set.
     */
    private volatile int iconResId = 0;
    private volatile int smallIconResId = 0;

    @Override
    public boolean isConfirmDialogEnabled() {
        return isConfirmDialogEnabled;
    }

    public void setConfirmDialogEnabled(boolean isConfirmDialogEnabled) {
        this.isConfirmDialogEnabled = isConfirmDialogEnabled;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getStartTips() {
        return startTips;
    }

    public void setStartTips(String startTips) {
        this.startTips = startTips;
    }

    @Override
    public String getApkDownloadPath() {
        // Read from NotificationConfig on every call rather than stored, so a later change there
        // affects every path built afterwards.
        return NotificationConfig.sdkStoragePath;
    }

    @Override
    public String getApkTempPath(String fileName) {
        // Plain concatenation with no separator: for file name abc the result is the storage path
        // followed directly by abc.temp, so the storage path's own trailing character decides
        // whether this names a file inside a directory.
        return getApkDownloadPath() + fileName + ".temp";
    }

    @Override
    public String getApkFilePath(String fileName) {
        // Same rule as the temp path with the .apk suffix; the two differ only in suffix, so the
        // finished file's name follows from the same file name.
        return getApkDownloadPath() + fileName + ".apk";
    }

    @Override
    public String getNetworkOutTip() {
        return networkOutTip;
    }

    public void setNetworkOutTip(String networkOutTip) {
        this.networkOutTip = networkOutTip;
    }

    @Override
    public String getTaskDownloading() {
        return taskDownloading;
    }

    public void setTaskDownloading(String taskDownloading) {
        this.taskDownloading = taskDownloading;
    }

    public String getOkText() {
        return okText;
    }

    public void setOkText(String okText) {
        this.okText = okText;
    }

    public String getCancelText() {
        return cancelText;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public PropertyListener getTipListener() {
        return tipListener;
    }

    public void setTipListener(PropertyListener tipListener) {
        this.tipListener = tipListener;
    }

    public PropertyListener getTitleListener() {
        return titleListener;
    }

    public void setTitleListener(PropertyListener titleListener) {
        this.titleListener = titleListener;
    }

    @Override
    public String getFailTips() {
        return failTips;
    }

    public void setFailTips(String failTips) {
        this.failTips = failTips;
    }

    @Override
    public String getFailNotWiFiTips() {
        return failNotWiFiTips;
    }

    public void setFailNotWiFiTips(String failNotWiFiTips) {
        this.failNotWiFiTips = failNotWiFiTips;
    }

    @Override
    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    @Override
    public int getSmallIconResId() {
        return smallIconResId;
    }

    public void setSmallIconResId(int smallIconResId) {
        this.smallIconResId = smallIconResId;
    }
}

/*
 * Per-download counterpart of the global download options: it carries the same dialog and
 * notification texts, flags and icon IDs, plus a message and an app title taken from one ad
 * response. The usual order is to create it, optionally set values, then call init with the
 * response so that only the still-unset message and title are filled in. APK paths come from
 * NotificationConfig.sdkStoragePath as in the global options. equals, hashCode and toString treat
 * the object as a value over all thirteen settings, so two instances holding the same settings
 * compare equal.
 */
package com.youdao.sdk.common;

import android.content.Context;
import android.text.TextUtils;

import com.youdao.sdk.nativeads.NativeResponse;
import com.youdao.sdk.other.ApkDownloadDialogConfig;
import com.youdao.sdk.other.NotificationConfig;

public class NativeIndividualDownloadOptions implements ApkDownloadDialogConfig{

    /**
     * Null until init, a setter or the private constructor fills them; init treats null and empty
     * alike as unset.
     */
    private String message = null;
    private String appTitle = null;
    /**
     * Defaults match the global options, so a fresh instance differs from an untouched global
     * config only in message and app title.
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
     * 0 is not a valid resource ID and marks an icon that has not been set.
     */
    private volatile int iconResId = 0;
    private volatile int smallIconResId = 0;

    /**
     * Leaves message and app title null so a later init fills both from the response.
     */
    public NativeIndividualDownloadOptions() {
    }

    /**
     * Fills message and app title from the response unconditionally, unlike init, which keeps
     * values that are already set.
     */
    private NativeIndividualDownloadOptions(NativeResponse nativeResponse, Context context) {
        this.message = NotificationConfig.buildDownloadPrompt(nativeResponse.getDownloadTitle(), context);
        this.appTitle = nativeResponse.getDownloadTitle();
    }

    @Override
    public String getApkDownloadPath() {
        return NotificationConfig.sdkStoragePath;
    }

    @Override
    public String getApkTempPath(String fileName) {
        // No separator is added: file name abc gives the storage path followed directly by
        // abc.temp.
        return getApkDownloadPath() + fileName + ".temp";
    }

    @Override
    public String getApkFilePath(String fileName) {
        return getApkDownloadPath() + fileName + ".apk";
    }

    /**
     * Fills only what is still null or empty, so a message or title set by the caller beforehand
     * survives; once both are set, calling init again with another response changes nothing. The
     * prompt is built from the response's download title, the same source the app title takes.
     */
    public void init(NativeResponse nativeResponse, Context context) {
        if (TextUtils.isEmpty(this.message)) {
            this.message = NotificationConfig.buildDownloadPrompt(nativeResponse.getDownloadTitle(), context);
        }
        if (TextUtils.isEmpty(this.appTitle)) {
            this.appTitle = nativeResponse.getDownloadTitle();
        }
    }

    public String getMessage() {
        return this.message;
    }

    public String getAppTitle() {
        return this.appTitle;
    }

    @Override
    public boolean isConfirmDialogEnabled() {
        return this.isConfirmDialogEnabled;
    }

    public String getTitle() {
        return this.title;
    }

    @Override
    public String getStartTips() {
        return this.startTips;
    }

    @Override
    public String getFailTips() {
        return this.failTips;
    }

    @Override
    public String getFailNotWiFiTips() {
        return this.failNotWiFiTips;
    }

    @Override
    public String getNetworkOutTip() {
        return this.networkOutTip;
    }

    @Override
    public String getTaskDownloading() {
        return this.taskDownloading;
    }

    public String getOkText() {
        return this.okText;
    }

    public String getCancelText() {
        return this.cancelText;
    }

    @Override
    public int getIconResId() {
        return this.iconResId;
    }

    @Override
    public int getSmallIconResId() {
        return this.smallIconResId;
    }

    /**
     * Setting null or empty here makes the next init replace the value with one built from the
     * response.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public void setConfirmDialogEnabled(boolean isConfirmDialogEnabled) {
        this.isConfirmDialogEnabled = isConfirmDialogEnabled;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStartTips(String startTips) {
        this.startTips = startTips;
    }

    public void setFailTips(String failTips) {
        this.failTips = failTips;
    }

    public void setFailNotWiFiTips(String failNotWiFiTips) {
        this.failNotWiFiTips = failNotWiFiTips;
    }

    public void setNetworkOutTip(String networkOutTip) {
        this.networkOutTip = networkOutTip;
    }

    public void setTaskDownloading(String taskDownloading) {
        this.taskDownloading = taskDownloading;
    }

    public void setOkText(String okText) {
        this.okText = okText;
    }

    public void setCancelText(String cancelText) {
    this.cancelText = cancelText;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setSmallIconResId(int smallIconResId) {
        this.smallIconResId = smallIconResId;
    }

    /**
     * Compares every setting, primitives with != and objects with a null-safe equals, returning
     * false at the first difference. The canEqual call lets a subclass that overrides canEqual
     * refuse equality from either side, which keeps equals symmetric.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof NativeIndividualDownloadOptions)) return false;
        final NativeIndividualDownloadOptions other = (NativeIndividualDownloadOptions) o;
        // Asks the other object rather than this one, so a subclass instance on either side of the
        // comparison can veto.
        if (!other.canEqual((Object) this)) return false;
        if (this.isConfirmDialogEnabled() != other.isConfirmDialogEnabled()) return false;
        if (this.getIconResId() != other.getIconResId()) return false;
        if (this.getSmallIconResId() != other.getSmallIconResId()) return false;
        final Object this$message = this.getMessage();
        final Object other$message = other.getMessage();
        if (this$message == null ? other$message != null : !this$message.equals(other$message)) return false;
        final Object this$appTitle = this.getAppTitle();
        final Object other$appTitle = other.getAppTitle();
        if (this$appTitle == null ? other$appTitle != null : !this$appTitle.equals(other$appTitle)) return false;
        final Object this$title = this.getTitle();
        final Object other$title = other.getTitle();
        if (this$title == null ? other$title != null : !this$title.equals(other$title)) return false;
        final Object this$startTips = this.getStartTips();
        final Object other$startTips = other.getStartTips();
        if (this$startTips == null ? other$startTips != null : !this$startTips.equals(other$startTips)) return false;
        final Object this$failTips = this.getFailTips();
        final Object other$failTips = other.getFailTips();
        if (this$failTips == null ? other$failTips != null : !this$failTips.equals(other$failTips)) return false;
        final Object this$failNotWiFiTips = this.getFailNotWiFiTips();
        final Object other$failNotWiFiTips = other.getFailNotWiFiTips();
        if (this$failNotWiFiTips == null ? other$failNotWiFiTips != null : !this$failNotWiFiTips.equals(other$failNotWiFiTips))
            return false;
        final Object this$networkOutTip = this.getNetworkOutTip();
        final Object other$networkOutTip = other.getNetworkOutTip();
        if (this$networkOutTip == null ? other$networkOutTip != null : !this$networkOutTip.equals(other$networkOutTip))
            return false;
        final Object this$taskDownloading = this.getTaskDownloading();
        final Object other$taskDownloading = other.getTaskDownloading();
        if (this$taskDownloading == null ? other$taskDownloading != null : !this$taskDownloading.equals(other$taskDownloading))
            return false;
        final Object this$okText = this.getOkText();
        final Object other$okText = other.getOkText();
        if (this$okText == null ? other$okText != null : !this$okText.equals(other$okText)) return false;
        final Object this$cancelText = this.getCancelText();
        final Object other$cancelText = other.getCancelText();
        if (this$cancelText == null ? other$cancelText != null : !this$cancelText.equals(other$cancelText))
            return false;
        return true;
    }

    /**
     * Hook used by equals; it accepts this class and any subclass unless a subclass overrides it
     * to narrow the check.
     */
    public boolean canEqual(final Object other) {
        return other instanceof NativeIndividualDownloadOptions;
    }

    /**
     * Folds the same fields equals compares, in the same order, so equal objects get equal hashes:
     * start at 1, then for each field multiply by 59 and add its part, using 79 for true, 97 for
     * false and 43 for a null object. For a fresh instance this gives 1*59+79 = 138, then 138*59+0
     * = 8142 for the icon ID, then 8142*59+0 = 480378 for the small icon ID. Int overflow wraps
     * silently, which does not matter for hashing. Every field is mutable, so changing a setting
     * after the object is placed in a hash-based set or map changes its hash.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + (this.isConfirmDialogEnabled() ? 79 : 97);
        result = result * PRIME + this.getIconResId();
        result = result * PRIME + this.getSmallIconResId();
        final Object $message = this.getMessage();
        result = result * PRIME + ($message == null ? 43 : $message.hashCode());
        final Object $appTitle = this.getAppTitle();
        result = result * PRIME + ($appTitle == null ? 43 : $appTitle.hashCode());
        final Object $title = this.getTitle();
        result = result * PRIME + ($title == null ? 43 : $title.hashCode());
        final Object $startTips = this.getStartTips();
        result = result * PRIME + ($startTips == null ? 43 : $startTips.hashCode());
        final Object $failTips = this.getFailTips();
        result = result * PRIME + ($failTips == null ? 43 : $failTips.hashCode());
        final Object $failNotWiFiTips = this.getFailNotWiFiTips();
        result = result * PRIME + ($failNotWiFiTips == null ? 43 : $failNotWiFiTips.hashCode());
        final Object $networkOutTip = this.getNetworkOutTip();
        result = result * PRIME + ($networkOutTip == null ? 43 : $networkOutTip.hashCode());
        final Object $taskDownloading = this.getTaskDownloading();
        result = result * PRIME + ($taskDownloading == null ? 43 : $taskDownloading.hashCode());
        final Object $okText = this.getOkText();
        result = result * PRIME + ($okText == null ? 43 : $okText.hashCode());
        final Object $cancelText = this.getCancelText();
        result = result * PRIME + ($cancelText == null ? 43 : $cancelText.hashCode());
        return result;
    }

    /**
     * Lists all thirteen settings, message and app title included, in field order.
     */
    @Override
    public String toString() {
        return "NativeIndividualDownloadOptions(message=" + this.getMessage() + ", appTitle=" + this.getAppTitle() + ", isConfirmDialogEnabled=" + this.isConfirmDialogEnabled() + ", title=" + this.getTitle() + ", startTips=" + this.getStartTips() + ", failTips=" + this.getFailTips() + ", failNotWiFiTips=" + this.getFailNotWiFiTips() + ", networkOutTip=" + this.getNetworkOutTip() + ", taskDownloading=" + this.getTaskDownloading() + ", okText=" + this.getOkText() + ", cancelText=" + this.getCancelText() + ", iconResId=" + this.getIconResId() + ", smallIconResId=" + this.getSmallIconResId() + ")";
    }
}

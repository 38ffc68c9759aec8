/*
 * Callbacks for a splash ad's impression, click and download-dialog confirm or cancel.
 */
package com.youdao.sdk.nativeads;

/**
 * 开屏广告事件监听，提供广告展示、点击事件和下载弹框 confirm/cancel 监听
 */
public interface YoudaoSplashAdEventListener {

    void onAdImpression();

    void onAdClicked();

    void onDownloadDialogConfirmed();

    void onDownloadDialogCanceled();
}

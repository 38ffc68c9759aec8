package com.youdao.sdk.other;

public interface ApkDownloadDialogConfig {

    boolean isConfirmDialogEnabled();

    String getTitle();

    String getStartTips();

    String getApkDownloadPath();

    String getApkTempPath(String name);

    String getApkFilePath(String name);

    String getNetworkOutTip();

    String getTaskDownloading();

    String getOkText();

    String getCancelText();

    String getFailTips();

    String getFailNotWiFiTips();
    
    int getIconResId();
    int getSmallIconResId();

}

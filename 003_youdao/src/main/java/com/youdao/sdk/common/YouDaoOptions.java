/*
 * Holds the SDK-wide settings as a Lombok @Data bean, so getters and setters are generated for
 * every field that lacks an explicit one here. Most fields are volatile, so a value written on one
 * thread is seen by others without locking. The ad-network set adnet is created lazily by
 * setFaceBookEnable and setGoogleEnable and is read back only as a string through getAdnet.
 * appTrackInterval is clamped to at least one minute by its setter, and the server choice is an
 * enum whose key is a host name.
 */
package com.youdao.sdk.common;

import com.youdao.sdk.other.DefaultVideoStrategy;
import com.youdao.sdk.video.VideoStrategy;

import java.util.HashSet;
import java.util.Set;

import lombok.Data;

@Data
public class YouDaoOptions {
    /**
     * 是否允许提交已安装的应用列表
     */
    private volatile boolean isAllowSubmitInstalledPackageInfo = true;
    private volatile boolean isWifiEnabled = true;
    /**
     * 是否允许在没有网络的情况下打开落地页
     */
    private volatile boolean openLandPageWithNoNet = false;
    private volatile boolean isPositionEnabled = true;
    /**
     * 是否允许提交应用列表信息
     */
    private volatile boolean isAppListEnabled = true;
    /**
     * 是否允许SDK打开其他的Apk
     */
    private volatile boolean isSdkOpenOtherApkEnabled = true;
    private volatile boolean isSdkBrowserOpenLandpageEnabled = true;
    private volatile boolean isSdkDownloadApkEnabled = true;
    private volatile boolean is7DaysPreloadEnabled = false;
    /**
     * 应用跟踪间隔，单位毫秒，最小为60秒
     */
    private volatile long appTrackInterval = 1 * 60 * 1000L;
    private volatile boolean openLandPageViewinQuickMode = true;
    /**
     * 视频播放策略
     */
    private volatile VideoStrategy videoStrategy;
    /**
     * facebook广告id
     */
    private volatile String faceBookAdId = "YOUR_FACEBOOK_AD_ID";
    /**
     * sdk下发的广告来源，google、facebook可选择
     */
    private volatile Set adnet = null;
    /**
     * 广告请求服务器，默认：ads.example
     */
    private volatile YoudaoAdServer youdaoAdServer = YoudaoAdServer.SERVER_DEFAULT;
    /**
     * 是否开启调试模式
     */
    private boolean isDebugMode = false;
    /**
     * 是否允许获取设备参数
     */
    private boolean isDeviceParamsEnabled = true;

    /**
     * 是否允许获取时区参数
     */
    private boolean isTimeZoneParamsEnabled = true;
    /**
     * 是否允许获取防作弊相关参数
     */
    private boolean isAntiCheatingParamsEnabled = true;

    /**
     * 是否允许SDK调用OAID SDK获取oaid
     */
    private boolean allowSdkInitMSAToGetOAID = true;


    /**
     * 返回广告来源，没有时返回null
     */
    public String getAdnet() {
        // A null set and an emptied set both give null, so callers can't tell "never enabled" from
        // "all disabled". Otherwise Set.toString is returned, e.g. "[google, facebook]", in
        // whatever order the HashSet iterates.
        return adnet == null || adnet.size() == 0 ? null : adnet.toString();
    }

    /**
     * Builds a new DefaultVideoStrategy on each call and never reads the videoStrategy field.
     */
    public VideoStrategy getDefaultVideoStrategy() {
        return new DefaultVideoStrategy();
    }

    public void setAppTrackInterval(long appTrackInterval) {
        // Values below 60000 ms are raised to 60000. For example, 30000 is stored as 60000, while
        // 120000 is kept as is. The field's initial value is already exactly this minimum.
        if (appTrackInterval < 60 * 1000L) {
            appTrackInterval = 60 * 1000L;
        }
        this.appTrackInterval = appTrackInterval;
    }

    public String getFaceBookAdId() {
        return faceBookAdId;
    }

    public void setFaceBookAdId(String faceBookAdId) {
        this.faceBookAdId = faceBookAdId;
    }

    public void setFaceBookEnable(boolean enable) {
        if (enable) {
            // The set is created on the first enable. Disabling before any enable leaves it null,
            // so getAdnet still returns null.
            if (adnet == null) adnet = new HashSet();
            adnet.add("facebook");
        } else {
            if (adnet != null) adnet.remove("facebook");
        }
    }

    public void setGoogleEnable(boolean enable) {
        if (enable) {
            if (adnet == null) adnet = new HashSet();
            adnet.add("google");
        } else {
            if (adnet != null) adnet.remove("google");
        }
    }

    /**
     * Each constant carries the ad server host name, which getKey returns.
     */
    public enum YoudaoAdServer {
        /**
         * 默认
         */
        SERVER_DEFAULT("ads.example"),
        /**
         * 测试环境
         */
        SERVER_TEST1("test-ads.example"),

        SERVER_INDIA("ads-in.example");

        private final String key;

        YoudaoAdServer(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}

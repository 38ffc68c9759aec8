/*
 * Builds the request URL for the reqpos endpoint of a given host through the BaseUrlBuilder
 * helpers. The parameters are added in this order: ad unit id, API version 1, SDK version, device
 * manufacturer, model and product, udid and app version. getFinalUrlString returns the result, and
 * withAdUnitId must be called before generateUrlString for the id to be included.
 */
package com.youdao.sdk.other;

import android.content.Context;

import com.youdao.common.DeviceInfo;

public class ReqposUrlBuilder extends BaseUrlBuilder {

    public final Context context;
    public String adUnitId;

    public ReqposUrlBuilder(Context context) {
        this.context = context;
    }

    public ReqposUrlBuilder withAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    @Override
    public String generateUrlString(String hostname) {
        // Runs before any parameter is added, fixing the host and the path of the URL.
        initUrlString(hostname, "/gorgon/reqpos.s");

        setAdUnitId(adUnitId);
        setApiVersion("1");

        DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
        setSdkVersion(deviceInfo.getSdkVersion());

        // Manufacturer, model and product are passed together as one array.
        setDeviceInfo(new String[] {
            deviceInfo.getDeviceManufacturer(),
            deviceInfo.getDeviceModel(),
            deviceInfo.getDeviceProduct()
        });

        setUdid(deviceInfo.getUdid());

        setAppVersion(deviceInfo.getAppVersion());

        return getFinalUrlString();
    }

    public final void setAdUnitId(String id) {
        addParam("", id);
    }

    public final void setSdkVersion(String version) {
        addParam("", version);
    }
}

/*
 * Opens a mini program in the WX app from a JSON description, calling the opensdk classes only
 * through reflection so nothing from them is needed at compile time. Parsing and validation come
 * first, then the code checks that the app is installed and new enough before sending a launch
 * request. Every failure, including any exception from the reflective calls, returns false.
 */
package com.youdao.sdk.common;

import android.content.Context;
import android.text.TextUtils;

import com.youdao.sdk.common.logging.YouDaoLog;

import java.lang.reflect.Method;

public class WxHelper {

    public static boolean launchWxMiniProgram(Context context, String miniProgramInfoJson) {
        YouDaoLog.d("try launchWxMiniProgram ");
        // Null or empty input and a null context are rejected before any parsing.
        if (TextUtils.isEmpty(miniProgramInfoJson) || context == null) {
            return false;
        }
        WxMiniProgram miniProgram = new WxMiniProgram(miniProgramInfoJson);
        if (miniProgram.isInvalidInfo()) {
            return false;
        }

        YouDaoLog.d("launchWxMiniProgram info " + miniProgram.toString());
        try {
            Class wxApiFactoryClass = Class.forName("com.tencent.mm.opensdk.openapi.WXAPIFactory");
            Method createWXAPIMethod = wxApiFactoryClass.getMethod("createWXAPI", Context.class, String.class);
            Object wxAPI = createWXAPIMethod.invoke(null, context, miniProgram.getAppId());

            Method isWXAppInstalledMethod = wxAPI.getClass().getMethod("isWXAppInstalled");
            boolean isWxInstalled = (boolean) isWXAppInstalledMethod.invoke(wxAPI);
            if (!isWxInstalled) {
                YouDaoLog.d("launchWxMiniProgram wxNotInstalled ");
                return false;
            }

            Method getSupportedSdkMethod = wxAPI.getClass().getMethod("getWXAppSupportAPI");
            // The API level the installed app supports, compared below with the opensdk minimum.
            int wxSdkVersion = (int) getSupportedSdkMethod.invoke(wxAPI);
            if (!isSupportLaunchMiniProgram(wxSdkVersion)) {
                YouDaoLog.d("launchWxMiniProgram not support");
                return false;
            }

            Class reqClass = Class.forName("com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram$Req");
            Object req = reqClass.newInstance();
            // userName takes the origin ID, not the app ID, which is used only to create the API
            // object.
            reqClass.getField("userName").set(req, miniProgram.getOriginId());
            reqClass.getField("path").set(req, miniProgram.getPath());

            // getMethod matches declared parameter types exactly, so the request's superclass is
            // given as the parameter type.
            Method sendReqMethod = wxAPI.getClass().getMethod("sendReq", reqClass.getSuperclass());
            sendReqMethod.invoke(wxAPI, req);
            YouDaoLog.d("launchWxMiniProgram complete");
            return true;
        } catch (Exception e) {
            YouDaoLog.w("launchWxMiniProgram exception = " + e.getMessage());
            return false;
        }
    }

    public static boolean isSupportLaunchMiniProgram(int sdkVersion) {
        // If the Build constant cannot be read, the threshold stays 0, so any version of 0 or more
        // passes.
        int supportedSdk = 0;
        try {
            Class buildClass = Class.forName("com.tencent.mm.opensdk.constants.Build");
            supportedSdk = (Integer) buildClass.getField("LAUNCH_MINIPROGRAM_SUPPORTED_SDK_INT").get(null);
        } catch (Exception e) {
            YouDaoLog.w("launchWxMiniProgram isSupportLaunchMiniProgram exception = " + e.getMessage());
        }
        return sdkVersion >= supportedSdk;
    }
}

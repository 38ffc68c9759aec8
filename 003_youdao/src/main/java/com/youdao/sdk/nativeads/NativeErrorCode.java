package com.youdao.sdk.nativeads;

/**
 * Why an ad request, an ad's media or a location lookup failed; the code goes to the host's
 * listener and, for locations, to the ad request.
 */
public enum NativeErrorCode {
    UNSPECIFIED(-1000),
    EMPTY_AD_RESPONSE(-1001),
    UNEXPECTED_RESPONSE_CODE(-1002),
    SERVER_ERROR_RESPONSE_CODE(-1003),
    CONNECTION_ERROR(-1004),
    INVALID_REQUEST_URL(-1005),
    INVALID_JSON(-1006),
    IMAGE_DOWNLOAD_FAILURE(-1007),
    NATIVE_ADAPTER_NOT_FOUND(-1008),
    NATIVE_CONTEXT_NULL(-1009),
    SDK_NO_INITIALIZATION(-1010),
    Third_NetWork_ERROR_FACEBOOK(-1011),
    /**
     * Location codes start at -1100 and video codes at -1300, apart from the request and media
     * codes from -1000.
     */
    LOCATION_UNSPECIFIED(-1100),
    LOCATION_PROVIDER_DISABLED(-1101),
    LOCATION_PERMISSION_NEEDED(-1102),
    LOCATION_DISABLED(-1103),
    ERROR_VIDEO_URL_NULL(-1300),
    ERROR_ENDCARD_NULL(-1301),
    ERROR_VIDEO_DOWNLOAD_FAIL(-1302),
    ERROR_VIDEO_PLAY_FAIL(-1303);

    private final int code;

    NativeErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

package com.youdao.sdk.other;

/**
 * Keys of the ad server's response headers; the cached ad JSON and the tracking requests use the
 * same keys. The code names no key strings, so each key is the constant's own name.
 */
public enum ExtraKey {
    LASTBRANDREQUEST,
    FAIL_URL,
    AD_LOADED,
    AD_IMAGE_LOADED,
    MAGIC_NO,
    COST_TYPE,
    AD_TIMEOUT,
    CUSTOM_EVENT_NAME,
    CUSTOM_EVENT_DATA,
    USER_AGENT;

    public String getKey() {
        // The declared constant name is the key, so renaming a constant changes the header name
        // read and sent.
        return name();
    }
}

/*
 * Takes the network type and carrier from a device header map. Any network type other than
 * UNKNOWN's string counts as a connection.
 */
package com.youdao.common;

import java.util.Map;

/**
 * The connection the device reports, as DeviceInfo.getHeader gives it.
 */
public class HeaderInfo {

    public final String networkType;
    public final String carrierName;

    public HeaderInfo(String networkType, String carrierName) {
        this.networkType = networkType;
        this.carrierName = carrierName;
    }

    public static HeaderInfo fromHeader(Map<String, String> header) {
        return new HeaderInfo(header.get(DeviceInfo.HEADER_NETWORK_TYPE), header.get(DeviceInfo.HEADER_CARRIER));
    }

    /**
     * A missing network type (null) also counts as connected, because only an exact match with
     * UNKNOWN's string returns false.
     */
    public boolean isConnected() {
        return !DeviceInfo.NetworkType.UNKNOWN.toString().equals(networkType);
    }
}

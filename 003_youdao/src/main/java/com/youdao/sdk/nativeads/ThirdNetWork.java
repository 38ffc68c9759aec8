/*
 * Holds mutable data about one third-party network entry: a network name, network id, ad unit id
 * and third-party ad id, each read and written through plain getters and setters that do no checks
 * or conversion.
 */
package com.youdao.sdk.nativeads;

public class ThirdNetWork {
    private String netWorkName;
    private String netWorkId;
    private String mAdUnitId;
    /**
     * Starts as "000000", so getThirdAdId returns that rather than null until set; the other three
     * fields start null.
     */
    private String thirdAdId = "000000";
    
    public String getThirdAdId() {
        return thirdAdId;
    }
    
    public void setThirdAdId(String thirdAdId) {
        this.thirdAdId = thirdAdId;
    }
    
    public String getmAdUnitId() {
        return mAdUnitId;
    }
    
    public void setmAdUnitId(String mAdUnitId) {
        this.mAdUnitId = mAdUnitId;
    }
    
    public String getNetWorkName() {
        return netWorkName;
    }
    
    public void setNetWorkName(String netWorkName) {
        this.netWorkName = netWorkName;
    }
    
    public String getNetWorkId() {
        return netWorkId;
    }
    
    public void setNetWorkId(String netWorkId) {
        this.netWorkId = netWorkId;
    }
}

/*
 * Maps numeric error codes 1000 through 1007 to short English descriptions.
 */
package com.youdao.sdk.other;

public class ErrorMessages {

    /**
     * Any code outside 1000 to 1007, including 0 and negatives, yields "unspecific error". The
     * empty initial value is always replaced, so the result is never empty.
     */
    public static String getErrorMessage(int errorCode) {
        String msg = "";
        switch (errorCode) {
            case 1002:
                msg = "sdk not init";
                break;
            case 1000:
                msg = "server error";
                break;
            case 1001:
                msg = "invalid json";
                break;
            case 1003:
                msg= "net unavailable";
                break;
            case 1004:
                msg = "both server and cache failed";
                break;
            case 1005:
                msg = "weight index ad is empty";
                break;
            case 1006:
                msg = "offline ad info is not cached";
                break;
            case 1007:
                msg = "ad expired";
                break;
            default:
                msg = "unspecific error";
                break;
        }

        return msg;
    }

}

/*
 * Supplies the labels and messages for the SSL certificate warning dialog in Chinese or English,
 * chosen once from the language of the device locale.
 */
package com.youdao.sdk.other;

import android.content.Context;

public class SslWarningTexts {
    static public SslWarningTexts instance;

    public boolean isChinese = true;

    public String securityWarningTitle;
    public String securityWarningMessage;
    public String checkButtonText;
    public String cancelButtonText;
    public String continueButtonText;
    public String certDetailTitle;
    public String confirmButtonText;
    public String issuedToLabel;
    public String issuedFromLabel;
    public String validDateLabel;
    public String fingerprintLabel;
    public String otherLabel;

    /**
     * Created lazily under the class lock. The first context's locale fixes the language, and
     * later locale changes are not picked up.
     */
    static public SslWarningTexts getInstance(Context context) {
        synchronized (SslWarningTexts.class) {
            if (instance == null) {
                instance = new SslWarningTexts(context);
            }
            return instance;
        }
    }

    public SslWarningTexts(Context context) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        // The language code "zh" selects Chinese; any code not ending in "zh", such as "en",
        // switches every text to English.
        if (!language.endsWith("zh")) {
            isChinese = false;
        }
        securityWarningTitle = isChinese ? "安全警告" : "Security Warning";
        securityWarningMessage = isChinese ? "当前网站证书非法或来自不可信任的授权中心，是否信任并继续访问？" : "The current site certificate is illegal or issued from an untrusted authorization center. Trusted it and continued?";
        checkButtonText = isChinese ? "查看" : "check";
        cancelButtonText = isChinese ? "取消" : "cancel";
        continueButtonText = isChinese ? "继续" : "continue";
        certDetailTitle = isChinese ? "证书详情" : "Cert detail";
        confirmButtonText = isChinese ? "确定" : "confirm";
        issuedToLabel = isChinese ? "颁发给：" : "IssuedTo: ";
        // From here on, each label begins with a newline, so concatenating the labels in order
        // puts each field on its own line after the issued-to text.
        issuedFromLabel = isChinese ? "\n颁发者：" : "\nIssuedFrom: ";
        validDateLabel = isChinese ? "\n有效期：" : "\nValid date: ";
        fingerprintLabel = isChinese ? "\n证书指纹：" : "\nCert fingerprint: ";
        otherLabel = isChinese ? "\n其他：" : "\nOther: ";
    }
}

/*
 * Supplies the text for a certificate-warning dialog and its detail view: Chinese when the device
 * locale's language ends with "zh", English otherwise. One instance is built lazily and shared, so
 * every field follows the locale seen at the first getInstance call, and callers read the public
 * fields directly.
 */
package com.youdao.sdk.other;

import android.content.Context;

public class CertWarningStrings {

	public String title;
	public String message;
	public String checkButton;
	public String cancelButton;
	public String continueButton;
	public String certDetailTitle;
	public String confirmButton;
	public String issuedToLabel;
	public String issuedFromLabel;
	public String validDateLabel;
	public String fingerprintLabel;
	public String otherLabel;

	private static CertWarningStrings instance;

	private boolean useChinese = true;

	private CertWarningStrings(Context context) {
		if (!context.getResources().getConfiguration().locale.getLanguage().endsWith("zh")) {
			useChinese = false;
		}
		title = useChinese ? "安全警告" : "Security Warning";
		message = useChinese ? "当前网站证书非法或来自不可信任的授权中心，是否信任并继续访问？" : "The current site certificate is illegal or " +
				"issued from an untrusted authorization center. Trusted it and continued?";
		checkButton = useChinese ? "查看" : "check";
		cancelButton = useChinese ? "取消" : "cancel";
		continueButton = useChinese ? "继续" : "continue";
		certDetailTitle = useChinese ? "证书详情" : "Cert detail";
		confirmButton = useChinese ? "确定" : "confirm";
		issuedToLabel = useChinese ? "颁发给：" : "IssuedTo: ";
		// Each label after issuedToLabel begins with a newline, so appending label and value pairs
		// in order puts each pair on its own line.
		issuedFromLabel = useChinese ? "\n颁发者：" : "\nIssuedFrom: ";
		validDateLabel = useChinese ? "\n有效期：" : "\nValid date: ";
		fingerprintLabel = useChinese ? "\n证书指纹：" : "\nCert fingerprint: ";
		otherLabel = useChinese ? "\n其他：" : "\nOther: ";
	}

	/**
	 * Synchronized so concurrent first calls build only one instance; any later context is
	 * ignored.
	 */
	public synchronized static CertWarningStrings getInstance(Context context) {
		if (null == instance) {
			instance = new CertWarningStrings(context);
		}

		return instance;
	}
}

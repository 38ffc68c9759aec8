/*
 * Handles a WebView SSL error with a confirmation dialog. Continue calls proceed on the handler.
 * Cancel or Back cancels the handler and finishes the hosting activity, so context must be an
 * Activity. Check opens a detail dialog with the certificate's subject, issuer, validity, SHA-1
 * fingerprint and URL. Closing the details with Back or OK shows the main dialog again from the
 * dialog field. suppressKeyDismiss keeps the Back that closed the details from also dismissing the
 * main dialog.
 */
package com.youdao.sdk.other;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SslErrorHandling {

	/**
	 * The key listeners do not check the key action, so one Back press can arrive as both a down
	 * and an up event. This flag makes the main dialog skip the next such event after the details
	 * were closed with Back, then clears.
	 */
	boolean suppressKeyDismiss;
	AlertDialog dialog;

	/**
	 * Reads the hidden mX509Certificate field and calls the private getDigest(X509Certificate,
	 * String) on the certificate. Any reflective failure, e.g. the field being absent on a
	 * platform version, gives "".
	 */
	public CharSequence getSha1Fingerprint(SslCertificate cert, Context context) {
		try {
			Field field = Class.forName("android.net.http.SslCertificate").getDeclaredField("mX509Certificate");
			field.setAccessible(true);
			Object obj = field.get(cert);
			Method method = Class.forName(cert.getClass().getName()).getDeclaredMethod("getDigest", X509Certificate.class, String.class);
			method.setAccessible(true);
			return (String) method.invoke(cert, obj, "SHA1");
		} catch (Exception ex) {
			return "";
		}
	}

	public void showSslErrorDialog(final SslErrorHandler handler, final SslError error, final Context context) {
		final CertWarningStrings strings = CertWarningStrings.getInstance(context);
		final SslCertificate cert = error.getCertificate();
		AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setTitle(strings.title);
		builder.setMessage(strings.message);
		builder.setNegativeButton(strings.cancelButton, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				handler.cancel();
				((Activity) context).finish();
			}
		});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true for every key means the dialog consumes all key events, not only
				// Back.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					if (!suppressKeyDismiss) {
						dialog.cancel();
						handler.cancel();
						((Activity) context).finish();
					} else {
						suppressKeyDismiss = false;
					}
				}
				return true;
			}
		});
		builder.setNeutralButton(strings.checkButton, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				AlertDialog.Builder detailBuilder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
				detailBuilder.setTitle(strings.certDetailTitle);
				detailBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
							dialog.cancel();
							SslErrorHandling.this.dialog.show();
							suppressKeyDismiss = true;
						}
						return true;
					}
				});
				StringBuilder detailMessage = new StringBuilder();
				// Labels are concatenated straight onto the values, so separators and line breaks
				// must come from the label strings.
				detailMessage.append(strings.issuedToLabel + cert.getIssuedTo().getCName());
				detailMessage.append(strings.issuedFromLabel + cert.getIssuedBy().getCName());
				Date issuedOn = cert.getValidNotBeforeDate();
				Date expiresOn = cert.getValidNotAfterDate();
				// Validity dates show as year.month.day, joined by "-".
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
				detailMessage.append(strings.validDateLabel + sdf.format(issuedOn) + "-" + sdf.format(expiresOn));
				CharSequence fingerprint = getSha1Fingerprint(cert, context);
				detailMessage.append(strings.fingerprintLabel + fingerprint);
				detailMessage.append(strings.otherLabel + error.getUrl());
				detailBuilder.setMessage(detailMessage.toString());
				detailBuilder.setPositiveButton(strings.confirmButton, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						SslErrorHandling.this.dialog.show();
					}
				});
				AlertDialog detailDialog = detailBuilder.create();

				detailDialog.setCanceledOnTouchOutside(false);
				detailDialog.show();
			}
		}).setPositiveButton(strings.continueButton, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Lets the WebView continue loading despite the certificate error.
				handler.proceed();
			}
		});
		// Kept in a field so the detail dialog can show it again; a later call replaces it.
		dialog = builder.create();
		// Touches outside are ignored, so only the buttons or Back settle the dialog.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
}

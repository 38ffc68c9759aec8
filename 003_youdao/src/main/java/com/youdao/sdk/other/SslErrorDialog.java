/*
 * Shows a warning dialog for a WebView SSL error and passes the user's choice to the
 * SslErrorHandler. Continue proceeds, while cancel or back cancels and finishes the activity. A
 * check button opens a second dialog with details from the error's certificate, and the main
 * dialog stays in the dialog field so it can be shown again when the details close. The ignoreBack
 * flag is shared by the two key listeners. After the details dialog is closed with back, the next
 * back event that reaches the main dialog only clears the flag instead of cancelling.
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

public class SslErrorDialog {
  public AlertDialog dialog;
  public boolean ignoreBack;

  // Reads the SHA1 fingerprint through the hidden certificate field and digest method.
  public CharSequence getCertDigest(SslCertificate sslCertificate, Context context) {

    try {
      // The field is looked up on SslCertificate itself, while getDigest is looked up on the
      // runtime class of the certificate passed in.
      Class<?> sslCertificateInstance = Class.forName(
          SslCertificate.class.getName());

      Field mX509 = sslCertificateInstance.getDeclaredField("mX509Certificate");
      mX509.setAccessible(true);
      Object v509 = mX509.get(sslCertificate);



      Class<?> sslCertificateClass = Class.forName(sslCertificate.getClass().getName());

      Method method = sslCertificateClass.getDeclaredMethod("getDigest", X509Certificate.class, String.class);
      method.setAccessible(true);
      return (String) method.invoke(sslCertificate, v509, "SHA1");

    } catch (Exception e) {
    }

    // Any reflection failure, such as a missing field or method, falls through to an empty
    // fingerprint.
    return "";
  }

  public void showSslErrorDialog(final SslErrorHandler handler, final SslError error,
      final Context context) {
    final SslWarningTexts texts = SslWarningTexts.getInstance(context);
    error.getCertificate();
    // This main dialog is kept in the dialog field so the details dialog can show it again.
    AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
    builder.setTitle(texts.securityWarningTitle);
    builder.setMessage(texts.securityWarningMessage);
    builder.setNegativeButton(texts.cancelButtonText, new DialogInterface.OnClickListener() {

      public void onClick(DialogInterface dialog, int which) {
        handler.cancel();
        ((Activity) context).finish();
      }
    });


    // 禁止dialog,但能响应返回键
    builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode,
          KeyEvent event) {
        // Both key listeners consume every key by returning true and act only on back with a
        // repeat count of 0, so holding the key does not trigger it again.
        if (keyCode == KeyEvent.KEYCODE_BACK
            && event.getRepeatCount() == 0) {
          if (!ignoreBack) {
            dialog.cancel();
            handler.cancel();
            ((Activity) context).finish();
          } else {
            ignoreBack = false;
          }
        }
        return true;
      }
    });

    builder.setNeutralButton(texts.checkButtonText, new DialogInterface.OnClickListener() {

      public void onClick(DialogInterface dialog, int which) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(texts.certDetailTitle);

        // 禁止dialog,但能响应返回键
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
          @Override
          public boolean onKey(DialogInterface dialog, int keyCode,
              KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
              dialog.cancel();
              // Showing the main dialog again and setting ignoreBack together keep the following
              // back event from cancelling the reopened dialog.
              SslErrorDialog.this.dialog.show();
              ignoreBack = true;
            }
            return true;
          }
        });
        StringBuilder sb = new StringBuilder();
        SslCertificate cert = error.getCertificate();
        // Labels and values are joined with no separators added here, so any line breaks must come
        // from the label texts.
        sb.append(texts.issuedToLabel + cert.getIssuedTo().getCName());
        sb.append(texts.issuedFromLabel + cert.getIssuedBy().getCName());
        Date validNotBeforeDate = cert.getValidNotBeforeDate();
        Date validNotAfterDate = cert.getValidNotAfterDate();
        // Dates show as year, month and day, zero padded and dot separated, with a hyphen between
        // the start and end of validity.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        sb.append(texts.validDateLabel + sdf.format(validNotBeforeDate) + "-"
            + sdf.format(validNotAfterDate));
        CharSequence digest = getCertDigest(cert, context);
        sb.append(texts.fingerprintLabel + digest);
        sb.append(texts.otherLabel + error.getUrl());
        builder.setMessage(sb.toString());
        builder.setPositiveButton(texts.confirmButtonText, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            // Confirming the details returns to the main dialog without deciding the error.
            SslErrorDialog.this.dialog.show();
          }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
      }
    }).setPositiveButton(texts.continueButtonText, new DialogInterface.OnClickListener() {

      public void onClick(DialogInterface dialog, int which) {
        handler.proceed();
      }
    });
    dialog = builder.create();
    // Touches outside cannot dismiss either dialog, so the user must pick a button or press back.
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
  }
}

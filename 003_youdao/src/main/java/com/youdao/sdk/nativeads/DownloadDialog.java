/*
 * Shows a bottom-anchored, full-width sheet describing an app before download, filled from a
 * DownloadAppInfo. onCreate inflates the layout, sets the window geometry and then fills the
 * views. The permission and privacy links open their URLs in the in-app browser, while the
 * download button is wired to a listener supplied by the caller. The icon is fetched
 * asynchronously through ImageService.
 */
package com.youdao.sdk.nativeads;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.youdao.sdk.R;
import com.youdao.sdk.common.YouDaoBrowser;

import java.util.Collections;
import java.util.Map;

public class DownloadDialog extends Dialog implements View.OnClickListener {
    private final DownloadAppInfo mDownloadAppInfo;
    /**
     * Read only once, when onCreate fills the views, so setDownloadClickListener must be called
     * before the dialog is first shown; a later call does not reach the button.
     */
    private View.OnClickListener mDownloadClickListener;

    public DownloadDialog(@NonNull Context context, @NonNull DownloadAppInfo downloadAppInfo) {
        super(context, R.style.YoudaoAdDownloadDialog);
        mDownloadAppInfo = downloadAppInfo;
    }

    private void initView() {
        findViewById(R.id.close_iv).setOnClickListener(this);
        findViewById(R.id.permission_tv).setOnClickListener(this);
        findViewById(R.id.privacy_tv).setOnClickListener(this);
        // The download button bypasses this dialog's onClick, so tapping it does not dismiss the
        // dialog unless the supplied listener does.
        findViewById(R.id.download_tv).setOnClickListener(mDownloadClickListener);
        TextView appNameTv = findViewById(R.id.app_name_tv);
        appNameTv.setText(mDownloadAppInfo.getAppTitle());
        TextView developerTv = findViewById(R.id.developer_tv);
        developerTv.setText(getContext().getResources().getString(R.string.youdao_adsdk_download_app_developer, mDownloadAppInfo.getDeveloperName()));
        ImageView iconIv = (ImageView) findViewById(R.id.icon_iv);
        loadImage(mDownloadAppInfo.getAppIcon(), iconIv);
        TextView versionTv = (TextView) findViewById(R.id.download_app_version_tv);
        if (TextUtils.isEmpty(mDownloadAppInfo.getAppVersion())) {
            versionTv.setVisibility(View.INVISIBLE);
        } else {
            versionTv.setVisibility(View.VISIBLE);
            versionTv.setText(getContext().getResources().getString(R.string.youdao_adsdk_download_app_version, mDownloadAppInfo.getAppVersion()));
        }
    }

    private void loadImage(String path, final ImageView imageView) {
        ImageService.get(getContext(), Collections.singletonList(path), new ImageService.ImageServiceListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.KITKAT)
            public void onSuccess(final Map<String, Bitmap> bitmaps) {
                // The result map is keyed by the same path that was requested.
                final Bitmap bitmap = bitmaps.get(path);
                imageView.setImageBitmap(bitmap);
            }

            // On failure the icon is left as the layout defines it.
            @Override
            public void onFail() {
            }

        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.youdao_adsdk_dialog_download);

        setCanceledOnTouchOutside(true);
        setCancelable(true);
        WindowManager.LayoutParams wl = this.getWindow().getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.BOTTOM;
        this.getWindow().setAttributes(wl);
        // initView runs after setContentView, since every findViewById in it needs the inflated
        // layout.
        initView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.permission_tv) {
            YouDaoBrowser.open(getContext(), mDownloadAppInfo.getAppPermission());
        } else if (v.getId() == R.id.privacy_tv) {
            YouDaoBrowser.open(getContext(), mDownloadAppInfo.getPrivacyPolicy());
        } else {
            dismiss();
        }
    }

    public void setDownloadClickListener(View.OnClickListener downloadClickListener) {
        this.mDownloadClickListener = downloadClickListener;
    }
}

/*
 * Full-screen activity that shows the interstitial content passed by YouDaoInterstitial.show
 * through intent extras. onCreate reads the extras to choose the title and status-bar mode and
 * builds an HtmlInterstitialWebView through getAdView. It wraps the view in a CloseableLayout that
 * either fills the screen in splash mode or takes the requested size scaled down to fit, and it
 * can add a delayed skip badge. The instance is stored statically so YouDaoInterstitial can finish
 * it and track clicks and impressions against its layout. Show, dismiss and back events are
 * reported as broadcasts through InterstitialForwardingBroadcastReceiver.
 */
package com.youdao.sdk.nativeads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youdao.common.DeviceInfo;
import com.youdao.common.HeaderInfo;
import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.other.HtmlInterstitialWebView;
import com.youdao.sdk.other.NetworkChecker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class YouDaoInterstitialActivity extends Activity {
    /**
     * Holds the most recently created instance; YouDaoInterstitial reads it for close, click and
     * impression calls.
     */
    private static Activity activity;
    private HtmlInterstitialWebView mHtmlInterstitialWebView;
    private CloseableLayout mCloseableLayout;
    /**
     * Set through setClicked; when true the next onResume finishes the activity instead of
     * broadcasting show.
     */
    public boolean isClicked = false;

    public static Activity getActivity() {
        return activity;
    }


    /**
     * Adds NO_ANIMATION to the NEW_TASK flag from createIntent; NEW_TASK is what lets a
     * non-activity Context start this activity.
     */
    public static void start(Context context, String body, int width, int height, boolean isSplash, boolean isClick, boolean isShowCloseButton, boolean isShowSkipButton, int gravity, boolean isShowStatusBar, boolean isShowTitleBar) {
        Intent intent = createIntent(context, body, width, height, isSplash, isClick, isShowCloseButton, isShowSkipButton, gravity, isShowStatusBar, isShowTitleBar);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    public static Intent createIntent(Context context, String body, int width, int height, boolean isSplash, boolean isClick, boolean isShowCloseButton, boolean isShowSkipButton, int gravity, boolean isShowStatusBar, boolean isShowTitleBar) {
        Intent intent = new Intent(context, YouDaoInterstitialActivity.class);
        // These extra keys must match the ones read back in onCreate and getAdView.
        intent.putExtra(YouDaoInterstitial.HTML_RESPONSE_BODY_KEY, body);
        intent.putExtra("com_youdao_ad_width", width);
        intent.putExtra("com_youdao_ad_height", height);
        intent.putExtra("show_close_button", isShowCloseButton);
        intent.putExtra("show_skip_button", isShowSkipButton);
        intent.putExtra("close_gravity", gravity);
        intent.putExtra("is_splash", isSplash);
        intent.putExtra("is_click", isClick);
        intent.putExtra("is_show_status_bar", isShowStatusBar);
        intent.putExtra("is_show_title_bar", isShowTitleBar);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static void preRenderHtml(final Context context,
                                     final String htmlData,
                                     final InterstitialAdListener interstitialAdListener,
                                     final YouDaoInterstitial interstitial) {

        final HtmlInterstitialWebView webView = new HtmlInterstitialWebView(context);
        webView.configure();
        webView.setClickEnabled(false);
        webView.setWebViewClient(
                new WebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url){
                        YouDaoLog.d("Ad event URL: " + url);
                        if(url.equals("youdao://finishLoad")){
                            interstitial.setmCurrentInterstitialState(YouDaoInterstitial.InterstitialState.CUSTOM_EVENT_AD_READY);
                            interstitial.getmInterstitialAdListener().onInterstitialLoaded(interstitial);
                        }
                        // Returning true for every URL stops the web view from navigating, so the
                        // page stays loaded.
                        return true;
                    }
                }
        );
        webView.loadData(htmlData);
    }

    public CloseableLayout getmCloseableLayout() {
        return mCloseableLayout;
    }

    /**
     * A body starting with "local:" holds an image URL, as produced by
     * YouDaoInterstitial.onAdLoadSuccess. The image is fetched asynchronously, encoded as base64
     * PNG and wrapped as a data URL, so the web view is returned empty and filled later. Any other
     * body is wrapped and loaded at once.
     */
    public View getAdView() {
        Intent intent = getIntent();
        final String body = intent.getStringExtra(YouDaoInterstitial.HTML_RESPONSE_BODY_KEY);
        // is_click defaults to true, matching YouDaoInterstitial's default.
        mHtmlInterstitialWebView = new HtmlInterstitialWebView(this, intent.getBooleanExtra("is_splash", false), intent.getBooleanExtra("is_click", true));
        mHtmlInterstitialWebView.configure();
        if (body.startsWith("local:")) {
            final List<String> imageUrls = new ArrayList<String>();
            final String imagePath = body.substring("local:".length());
            imageUrls.add(imagePath);
            ImageService.get(YouDaoInterstitialActivity.this, imageUrls, new ImageService.ImageServiceListener() {
                @Override
                public void onSuccess(Map<String, Bitmap> bitmaps) {
                    Bitmap bitmap = bitmaps.get(imagePath);
                    // A missing bitmap, like onFail, leaves the web view blank.
                    if (bitmap != null) {
                        String data = bitmaptoString(bitmap);
                        mHtmlInterstitialWebView.loadData(HtmlInterstitialWebView.wrapHtml("data:image/png;base64," + data));
                    }
                }

                @Override
                public void onFail() {
                }
            });
        }else {
            mHtmlInterstitialWebView.loadData(HtmlInterstitialWebView.wrapHtml(body));
        }
        return mHtmlInterstitialWebView;
    }

    /**
     * PNG is lossless, so the quality of 100 is ignored. NO_WRAP keeps the Base64 text free of
     * line breaks so it fits in one data URL, and an IOException leaves the buffer empty, so the
     * result is an empty string.
     */
    public String bitmaptoString(Bitmap bitmap) {
        StringBuffer sb = new StringBuffer();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            baos.flush();
            baos.close();
            byte[] bitmapBytes = baos.toByteArray();
            sb.append(Base64.encodeToString(bitmapBytes, Base64.NO_WRAP));
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println("string.." + sb.length());

        return sb.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recorded first so YouDaoInterstitial can reach this instance as soon as it exists.
        activity = this;

        final Intent intent = getIntent();
        // requestWindowFeature has to run before setContentView; splash mode hides the title
        // regardless of the title-bar flag.
        if (intent.getBooleanExtra("is_splash", false) || !intent.getBooleanExtra("is_show_title_bar", false)) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        // Splash mode likewise forces fullscreen regardless of the status-bar flag.
        if (intent.getBooleanExtra("is_splash", false) || !intent.getBooleanExtra("is_show_status_bar", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        View adView = getAdView();

        // A missing close_gravity falls back to 0.
        mCloseableLayout = new CloseableLayout(this, intent.getBooleanExtra("show_close_button", false), intent.getBooleanExtra("show_skip_button", false), intent.getIntExtra("close_gravity", 0));
        mCloseableLayout.setOnCloseListener(new CloseableLayout.OnCloseListener() {

            @Override
            public void onClose() {
                YouDaoInterstitialActivity.this.finish();
            }
        });

        FrameLayout.LayoutParams layout = null;
        // Here a missing is_splash defaults to true, choosing full screen; createIntent always
        // writes the extra, so this default only matters for other launchers.
        if (!intent.getBooleanExtra("is_splash", true)) {
            int width = intent.getIntExtra("com_youdao_ad_width", 0);
            int height = intent.getIntExtra("com_youdao_ad_height", 0);
            Display display = getWindowManager().getDefaultDisplay();
            if (width == 0) {
                width = display.getWidth();
            }
            if (height == 0) {
                height = display.getHeight();
            }
            getWindow().getAttributes();
            // scale the ad down so that it fits on the screen
            float r = (float) (width * 1.0 / display.getWidth());
            float r2 = (float) (height * 1.0 / display.getHeight());
            r = Math.max(r, r2);
            r = Math.max(1.0f, r);
            layout = new FrameLayout.LayoutParams((int) Math.ceil(width / r), (int) Math.ceil(height / r));
        }else {
            layout = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
        }

        layout.gravity = Gravity.CENTER;
        mCloseableLayout.addView(adView);
        setContentView(mCloseableLayout, layout);

        // Draws a 200x200 bitmap with a translucent black circle (alpha 40) and a white label,
        // placed with the close-button gravity. It is added one second after onCreate through a
        // Handler on the creating thread, and tapping it finishes the activity like the close
        // listener.
        if (intent.getBooleanExtra("show_skip_button", false)) {

            Paint paint = new Paint();
            Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            paint.setColor(Color.BLACK);
            paint.setAlpha(40);
            canvas.drawCircle(100.0f, 100.0f, 60.0f, paint);
            paint.setTextSize(45.0f);
            paint.setColor(Color.WHITE);
            canvas.drawText("跳过", 58.0f, 115.0f, paint);
            final ImageView skip = new ImageView(YouDaoInterstitialActivity.this);
            final FrameLayout.LayoutParams skipLayout = new FrameLayout.LayoutParams(200, 200);
            skipLayout.gravity = intent.getIntExtra("close_gravity", 0);
            skip.setImageBitmap(bitmap);
            skip.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    YouDaoInterstitialActivity.this.finish();
                }
            });

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    mCloseableLayout.addView(skip, skipLayout);
                }
            }, 1000);
        }

        // Runs a network check with a header built from DeviceInfo each time the activity is
        // created.
        NetworkChecker.checkNetwork(this, HeaderInfo.fromHeader(DeviceInfo.getInstance(this).getHeader()));
    }

    public void setClicked(boolean isClicked) {
        this.isClicked = isClicked;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once the ad has been clicked, returning to this screen closes it; otherwise each resume
        // is reported as a show.
        if (isClicked) {
            finish();
        } else {
            InterstitialForwardingBroadcastReceiver.broadcastAction(this, "com.youdao.action.interstitial.show");
        }
    }

    @Override
    public void onDestroy() {
        // Uses views created in onCreate. Children are detached before the dismiss broadcast and
        // the web view is destroyed after it.
        mCloseableLayout.removeAllViews();
        InterstitialForwardingBroadcastReceiver.broadcastAction(this, "com.youdao.action.interstitial.dismiss");
        mHtmlInterstitialWebView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and only broadcast as the back action; this method does not finish the
        // activity, and other keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            InterstitialForwardingBroadcastReceiver.broadcastAction(this, "com.youdao.action.interstitial.back");
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }
}

/*
 * Builds the in-app browser: a vertical LinearLayout holding a RelativeLayout with a bottom
 * toolbar of back, forward, refresh and close buttons, and a YouDaoWebView placed above that
 * toolbar. The inflation constructors call initView, which builds the toolbar, configures the web
 * view, loads the URL from the host Activity's intent and forwards page titles to the registered
 * TitleChangeListener. The host activity calls onPause, onResume and onDestroy to stop or start
 * cookie syncing and to destroy the web view. It calls updateButtonMargins on configuration
 * changes.
 */
package com.youdao.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.youdao.sdk.other.BrowserIcon;
import com.youdao.sdk.other.DensityUtil;
import com.youdao.sdk.other.WebViewHelper;

/**
 * {@link YouDaoBrowser}中使用的内嵌浏览器视图
 */
public class YouDaoBrowserView extends LinearLayout implements YouDaoBrowser.YouDaoBrowserViewListener {

    public Context context;
    public Button backButton;
    public Button forwardButton;
    public Button refreshButton;
    public Button closeButton;
    public YouDaoWebView webView;
    public YouDaoBrowser.TitleChangeListener titleChangeListener;

    /**
     * Shared scale for every size here. Toolbar height is 24 dp times it and each button is 12 dp
     * times it, so 48 dp and 24 dp at the default 2.0.
     */
    public static float densityScale = 2.0f;

    /**
     * Only stores the context and web view. Unlike the other constructors it does not call
     * initView, so no toolbar or buttons are created.
     */
    public YouDaoBrowserView(Context context, YouDaoWebView webView) {
        super(context);
        this.context = context;
        this.webView = webView;
    }

    public YouDaoBrowserView(Context context) {
        super(context);
        initView(context);
    }

    public YouDaoBrowserView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public YouDaoBrowserView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);

    }

    public YouDaoBrowserView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Recomputes the same margins as createToolbar from the current screen width, so it can only
     * run after the buttons exist.
     */
    public void updateButtonMargins() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int screenWidth = metrics.widthPixels;

        float buttonSizeDp = densityScale * 12.0f;
        int buttonSizePx =  DensityUtil.dipToPx(getContext(), buttonSizeDp);

        // The first margin is 11.6% of the screen width, and the other three margins share what is
        // left after both outer margins and four buttons. For example, at 1080 px with 72 px
        // buttons the first margin is 125 and the second is (1080 - 250 - 288) / 3 = 180, which
        // leaves about 127 px on the right.
        int firstMargin = (int)(screenWidth * 0.116);
        int secondMargin = (screenWidth - 2 * firstMargin - buttonSizePx * 4) / 3;

        ((LayoutParams)backButton.getLayoutParams()).setMargins(firstMargin, 0, 0, 0);
        ((LayoutParams)forwardButton.getLayoutParams()).setMargins(secondMargin, 0, 0, 0);
        ((LayoutParams)refreshButton.getLayoutParams()).setMargins(secondMargin, 0, 0, 0);
        ((LayoutParams)closeButton.getLayoutParams()).setMargins(secondMargin, 0, 0, 0);
    }

    public LinearLayout createToolbar(Context context) {
        LinearLayout toolbar = new LinearLayout(context);
        // Id 1 is the id that the web view's ABOVE rule in initView refers to, so the two values
        // must stay equal.
        toolbar.setId(1);

        // 底部工具栏高度
        int toolbarHeight = DensityUtil.dipToPx(getContext(), densityScale * 24.0f);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, toolbarHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        toolbar.setLayoutParams(layoutParams);

        toolbar.setBackgroundDrawable(BrowserIcon.BACKGROUND.decodeImage(context));

        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int screenWidth = metrics.widthPixels;

        float buttonSizeDp = densityScale * 12.0f;
        int buttonSizePx =  DensityUtil.dipToPx(getContext(), buttonSizeDp);

        int firstMargin = (int)(screenWidth * 0.116);
        int secondMargin = (screenWidth - 2 * firstMargin - buttonSizePx * 4) / 3;

        backButton = createButton(BrowserIcon.LEFT_ARROW.decodeImage(context), firstMargin);
        forwardButton = createButton(BrowserIcon.RIGHT_ARROW.decodeImage(context), secondMargin);
        refreshButton = createButton(BrowserIcon.REFRESH.decodeImage(context), secondMargin);
        closeButton = createButton(BrowserIcon.CLOSE.decodeImage(context), secondMargin);

        toolbar.addView(backButton);
        toolbar.addView(forwardButton);
        toolbar.addView(refreshButton);
        toolbar.addView(closeButton);
        // Listeners are bound only after all four buttons are assigned, because
        // bindButtonListeners dereferences each button field.
        bindButtonListeners();

        return toolbar;
    }

    /**
     * Destroys the web view if one exists; the host activity calls this from its onDestroy.
     */
    @Override public void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override public void onResume() {
        // Resume starts and pause stops the CookieSyncManager singleton's syncing, so cookies sync
        // while the host activity is in the foreground.
        CookieSyncManager.getInstance().startSync();
    }

    @Override public void onPause() {
        CookieSyncManager.getInstance().stopSync();
    }

    public void setHasSubmitHoverTime(boolean hasSubmitHoverTime) {
    }

    public void setMTitleChangeListener(YouDaoBrowser.TitleChangeListener titleChangeListener) {
        this.titleChangeListener = titleChangeListener;
    }

    public final void initView(Context context) {
        this.context = context;
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(relativeLayout);
        relativeLayout.addView(createToolbar(context));

        webView = new YouDaoWebView(context);
        RelativeLayout.LayoutParams webViewlayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webViewlayoutParams.addRule(RelativeLayout.ABOVE, 1);
        webView.setLayoutParams(webViewlayoutParams);

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        relativeLayout.addView(webView);

        // The cast requires the view to live in an Activity whose intent carries the
        // DESTINATION_URL_KEY extra, and that extra is read here during construction.
        Activity host = ((Activity) context);
        String url = host.getIntent().getStringExtra(YouDaoBrowser.DESTINATION_URL_KEY);

        WebViewHelper.configureWebSettings(webView);

        webView.setWebChromeClient(new YouDaoWebChromeClient() {
            @Override public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Titles come from two sources, the chrome client's title callback and the view
                // title at page finish, so the listener may receive the same title twice.
                YouDaoBrowserView.this.dispatchTitleChanged(title);
            }
        });
        webView.setWebViewClient(new YouDaoWebViewClient() {
            @Override public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                YouDaoBrowserView.this.dispatchTitleChanged(view.getTitle());
            }
        });
        webView.loadUrl(url);
        WebViewHelper.syncCookies(this.context);
    }

    /**
     * Returns a vertically centred button that uses the given drawable as its background and has
     * only a left margin. The button is not added to any parent here.
     */
    public final Button createButton(Drawable drawable, int leftMargin) {
        final Button button = new Button(context);

        float buttonSizeDp = densityScale * 12.0f;
        int buttonSizePx =  DensityUtil.dipToPx(getContext(), buttonSizeDp);
        // Buttons are square, sized with the same buttonSizePx used in the margin formula.
        LinearLayout.LayoutParams layoutParams = new LayoutParams(buttonSizePx, buttonSizePx);
        layoutParams.setMargins(leftMargin, 0, 0, 0);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;

        button.setLayoutParams(layoutParams);
        button.setBackgroundDrawable(drawable);

        return button;
    }

    /**
     * Does nothing until setMTitleChangeListener has supplied a listener; null titles are passed
     * on as they are.
     */
    public final void dispatchTitleChanged(String title) {
        if (titleChangeListener != null) {
            titleChangeListener.onTitleChanged(title);
        }
    }

    /**
     * Back and forward act only when the web view has history in that direction, while refresh
     * always reloads.
     */
    public final void bindButtonListeners() {
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getWebView().canGoBack()) {
                    getWebView().goBack();
                }
            }
        });

        forwardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getWebView().canGoForward()) {
                    getWebView().goForward();
                }
            }
        });

        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getWebView().reload();
            }
        });

        // Close finishes the host by casting the stored context to Activity, a cast that initView
        // already requires.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity) getHostContext()).finish();
            }
        });
    }

    private YouDaoWebView getWebView() {
        return webView;
    }

    private Context getHostContext() {
        return context;
    }
}

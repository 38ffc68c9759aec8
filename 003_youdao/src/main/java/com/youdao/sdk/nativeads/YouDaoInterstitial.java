/*
 * Wraps a YouDaoNative request as a full-screen interstitial. load builds a YouDaoNative with the
 * stored ad unit id and optional download options, and its network listener routes the result to
 * onAdLoadSuccess or onAdLoadError. On success the HTML body, or a "local:"-prefixed main image
 * URL, is kept in htmlData and the state becomes ready, so show can pass htmlData and the flags
 * from the setters to YouDaoInterstitialActivity.start. The activity's static getActivity is used
 * afterwards for close, click and impression handling. A forwarding broadcast receiver is
 * registered at construction and unregistered in destroy.
 */
package com.youdao.sdk.nativeads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.youdao.sdk.common.NativeIndividualDownloadOptions;
import com.youdao.sdk.common.logging.YouDaoLog;

public class YouDaoInterstitial {

    /**
     * Display flags are read only by show, which copies them into intent extras, so changing them
     * after show does not affect an interstitial already on screen.
     */
    private boolean isSplash = false;
    private boolean isShowCloseButton = false;
    private boolean isShowSkipButton = false;

    private boolean isShowTitleBar = false;//是否显示标题栏
    private boolean isShowStatusBar = false;//是否显示状态栏
    private boolean isClick = true;//是否可点击
    /**
     * Requested ad size in pixels; 0 makes the activity use the display size for that side.
     */
    private int width = 0;
    private int height = 0;

    /**
     * Its gravity places both the close button and the skip badge in the activity.
     */
    private ClosePosition closePosition = ClosePosition.TOP_LEFT;
    
    private NativeIndividualDownloadOptions mNativeIndividualDownloadOptions;

    /**
     * Starts as NOT_READY and becomes CUSTOM_EVENT_AD_READY in onAdLoadSuccess or on the
     * finishLoad URL in preRenderHtml; onAdLoadError leaves it unchanged, so a failed reload keeps
     * an earlier ad showable.
     */
    private InterstitialState mCurrentInterstitialState;

    private Context mContext;
    private String mAdUnitId;

    private InterstitialForwardingBroadcastReceiver mBroadcastReceiver;

    private final YouDaoNative.YouDaoNativeNetworkListener mAdListener;
    private NativeResponse mNativeResponse;
    private InterstitialAdListener mInterstitialAdListener;
    private YouDaoNative youdaoNative;
    private RequestParameters mRequestParameters = null;
    /**
     * Same key names the HTML body both in the native response extras and in the activity's launch
     * intent.
     */
    public static final String HTML_RESPONSE_BODY_KEY = "Html-Response-Body";

    public YouDaoInterstitial(Context context, String adUnitId) {
        this(context, adUnitId, null);
    }
    
    public NativeResponse getNativeResponse(){
    	return mNativeResponse;
    }

    /**
     * The receiver is registered here, not in load, so every instance needs destroy to unregister
     * it even if no ad is ever loaded; the listener may be null and is null-checked before each
     * callback.
     */
    public YouDaoInterstitial(Context context, String adUnitId,
                              InterstitialAdListener listener) {
        mContext = context;
        mAdUnitId = adUnitId;
        mInterstitialAdListener = listener;
        mCurrentInterstitialState = InterstitialState.NOT_READY;
        mAdListener = new YouDaoNative.YouDaoNativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeResponse nativeResponse) {
                onAdLoadSuccess(nativeResponse);
            }

            @Override
            public void onNativeFail(NativeErrorCode nativeErrorCode) {
                onAdLoadError(nativeErrorCode);
            }
        };

        mBroadcastReceiver = new InterstitialForwardingBroadcastReceiver(
                this);
        mBroadcastReceiver.register(mContext);
    }

    public void setmInterstitialAdListener(
            InterstitialAdListener mInterstitialAdListener) {
        this.mInterstitialAdListener = mInterstitialAdListener;
    }

    public void setSplash(boolean isSplash) {
        this.isSplash = isSplash;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setClick(boolean isClick) {
        this.isClick = isClick;
    }

    public void setShowTitleBar(boolean isShowTitleBar) {
        this.isShowTitleBar = isShowTitleBar;
    }

    public void setShowStatusBar(boolean isShowStatusBar) {
        this.isShowStatusBar = isShowStatusBar;
    }

    public void setShowCloseButton(boolean isShowCloseButton) {
        this.isShowCloseButton = isShowCloseButton;
    }

    public void setShowSkipButton(boolean isShowSkipButton) {
        this.isShowSkipButton = isShowSkipButton;
    }

    public void setclosePosition(ClosePosition closePosition) {
        this.closePosition = closePosition;
    }

    /*
     * Populate the interstitial with content and cause it to become ready.
     */
    public void load(RequestParameters requestParameters) {
    	// Kept so refresh can repeat the same request.
    	mRequestParameters = requestParameters;
        // A null or empty ad unit id only logs and returns, leaving youdaoNative unset.
        if (TextUtils.isEmpty(mAdUnitId)) {
            YouDaoLog.d("Can't load an ad in this ad view because the ad unit ID is not set. "
                    + "Did you forget to call setAdUnitId()?");
            return;
        }
        // Each load builds a new YouDaoNative, so download options set since the last load take
        // effect here.
        youdaoNative = new YouDaoNative(mContext, mAdUnitId, mAdListener);
        if (mNativeIndividualDownloadOptions != null) {
        	youdaoNative.setmNativeIndividualDownloadOptions(mNativeIndividualDownloadOptions);
        }
        youdaoNative.makeRequest(mRequestParameters);
    }

    /**
     * Re-sends the stored parameters through the YouDaoNative built by load, so load must first
     * have run with a non-empty ad unit id.
     */
    public void refresh() {
        youdaoNative.makeRequest(mRequestParameters);
    }

    /*
     * Returns a boolean, true if the interstitial is ready to be shown, or
     * false otherwise.
     */
    public boolean isReady() {

        return mCurrentInterstitialState.isReady();
    }

    /*
     * Show the most recently loaded interstitial. If the interstitial isn't
     * ready, this method won't do anything.
     */
    public void show() {
        // While NOT_READY nothing happens; otherwise the activity is launched with htmlData and
        // the current flags, with closePosition turned into its gravity int.
        if (mCurrentInterstitialState.isReady()) {
        	YouDaoInterstitialActivity.start(mContext, htmlData,width,height,isSplash,isClick,isShowCloseButton,isShowSkipButton,closePosition.getGravity(),isShowStatusBar,isShowTitleBar);


        }
    }

    /**
     * Finishes the instance most recently recorded by YouDaoInterstitialActivity.onCreate; null
     * when none has been created.
     */
    public void close() {
        Activity mActivity = YouDaoInterstitialActivity.getActivity();
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    /*
     * When you no longer need this interstitial instance, call this method to
     * allow the YouDaoNative instance to clean up internal resources.
     */
    public void destroy() {
        // Each step is null-guarded, so destroy can run before load or after a failed load.
        if (mBroadcastReceiver != null) {
            mBroadcastReceiver.unregister();
        }
        close();
        if (youdaoNative != null) {
            youdaoNative.destroy();
        }
    }

    public void onAdLoadSuccess(NativeResponse nativeResponse) {
    	mNativeResponse = nativeResponse;
    	// The extra is cast to String; when it is null or empty the main image URL gets a "local:"
    	// prefix, which getAdView treats as an image to fetch rather than HTML. Example: no body
    	// and image URL u gives htmlData "local:u".
    	String body = (String) nativeResponse.getExtra(HTML_RESPONSE_BODY_KEY);
    	if (TextUtils.isEmpty(body)) {
        	body = "local:" + nativeResponse.getMainImageUrl();
		}
    	htmlData = body;
        // State is set before the callback so a listener can call show from onInterstitialLoaded.
        setmCurrentInterstitialState(InterstitialState.CUSTOM_EVENT_AD_READY);
        if (getmInterstitialAdListener() != null) {
            getmInterstitialAdListener().onInterstitialLoaded(this);
        }
    }

    /**
     * Failure leaves both the state and htmlData untouched.
     */
    public void onAdLoadError(NativeErrorCode nativeErrorCode) {
        if (mInterstitialAdListener != null) {
            mInterstitialAdListener.onInterstitialFailed(this,
                    nativeErrorCode);
        }
    }

    public InterstitialAdListener getmInterstitialAdListener() {
        return mInterstitialAdListener;
    }

    public boolean isSplash() {
        return isSplash;
    }

    public boolean isClick() {
        return isClick;
    }

    public void setmCurrentInterstitialState(
            InterstitialState mCurrentInterstitialState) {
        this.mCurrentInterstitialState = mCurrentInterstitialState;
    }

    /**
     * Both tracking calls use the activity's CloseableLayout as the view, fetched through the
     * static activity reference, so they are meant for while the interstitial is on screen.
     */
    public void handleClick(){
    	if (mNativeResponse != null) {
    		mNativeResponse.handleInterstitialClick(((YouDaoInterstitialActivity)YouDaoInterstitialActivity.getActivity()).getmCloseableLayout());
    	}
    }
    
    public void recordImpression() {
        if (mNativeResponse != null) {
            mNativeResponse.recordImpression(((YouDaoInterstitialActivity)YouDaoInterstitialActivity.getActivity()).getmCloseableLayout());
        }
    }
    
    /**
     * Applied only on the next load, which hands it to the new YouDaoNative.
     */
    public void setmNativeIndividualDownloadOptions(
			NativeIndividualDownloadOptions nativeIndividualDownloadOptions) {
		this.mNativeIndividualDownloadOptions = nativeIndividualDownloadOptions;
	}

	private String htmlData;

    public enum InterstitialState {
    	CUSTOM_EVENT_AD_READY, NOT_READY;

        /**
         * Every state other than NOT_READY counts as ready.
         */
        public boolean isReady() {
            return this != NOT_READY;
        }
    }
}

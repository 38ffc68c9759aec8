/*
 * Shows a cached list-video ad in its own screen, looked up by the creative id passed in the
 * intent. After the player view is built, one of three layouts is chosen: a landscape fullscreen
 * player alone, a player with a download button whose look follows the app's install and download
 * state, or a player above a web page in a scroll view with loading and error overlays and a
 * toolbar. Lifecycle callbacks share the mediaView, videoAd and downloadButton fields: play is
 * posted after resume, playback stops on pause, and finish writes the play position back to the
 * ad.
 */
package com.youdao.sdk.listvideo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.sdk.common.AppDownloadManager;
import com.youdao.sdk.common.YouDaoBrowserView;
import com.youdao.sdk.common.YouDaoWebView;
import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.other.Md5Utils;
import com.youdao.sdk.other.DensityUtil;
import com.youdao.sdk.other.CommonUtils;
import com.youdao.sdk.other.NativeVideoAdCache;
import com.youdao.sdk.other.WebViewHelper;
import com.youdao.sdk.other.ObservableScrollListener;
import com.youdao.sdk.video.NativeVideoAd;
import com.youdao.sdk.video.VideoBroadcastReceiver;

import java.io.File;

public class YouDaoListVideoActivity extends Activity {
	
	/**
	 * Only set by createDetailLayout, so it stays null in the fullscreen and download layouts.
	 */
	public ObservableScrollView scrollView;
	
	/**
	 * Taken from NativeVideoAdCache in onCreate; every later method assumes it is non-null, which
	 * holds because onCreate finishes the activity when the lookup fails.
	 */
	public ListVideoAd videoAd;
	public boolean hasStarted = false;
	public ProgressBar progressBar;
	public YouDaoWebView webView;
	public Button downloadButton;
	public GradientDrawable buttonBackground;
	
	/**
	 * The APK path is derived from the MD5 of the click URL, so an ad counts as downloaded only
	 * while that file exists.
	 */
	public static boolean isApkDownloaded(NativeVideoAd videoAd) {
		File apkFile = getApkFile(videoAd);
		if(apkFile != null && apkFile.exists()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Uses the package name from the ad extras when present; otherwise, if the APK is already on
	 * disk, it reads the name from the archive itself. Any failure there is only logged, so the
	 * check falls through with the extras value, which may be empty.
	 */
	public static boolean isAppInstalled(NativeVideoAd videoAd, Context context) {
		String packageName = (String) videoAd.getNativeResponse().getExtra("packageName");
		if(TextUtils.isEmpty(packageName)) {
			if(isApkDownloaded(videoAd)) {
				try {
					String md5 = Md5Utils.md5(videoAd.getClkUrl());
					String apkFilePath = videoAd.getNativeResponse()
							.getIDownloadOptions().getApkFilePath(md5);
					PackageInfo apkinfo = context.getPackageManager().getPackageArchiveInfo(
							apkFilePath,
							PackageManager.GET_ACTIVITIES);
					if (apkinfo != null) {
						packageName = apkinfo.applicationInfo.packageName;
					}
				} catch (Exception e) {
					YouDaoLog.w("get apk info fails");
				}
			}
		}
		return CommonUtils.isPackageInstalled(packageName, context);
	}
	
	/**
	 * Builds the File from the download options' path for the MD5 of the click URL, so
	 * isApkDownloaded and isAppInstalled look at the same location.
	 */
	public static File getApkFile(NativeVideoAd videoAd) {
		String md5 = Md5Utils.md5(videoAd.getClkUrl());
		String apkFilePath = videoAd.getNativeResponse()
				.getIDownloadOptions().getApkFilePath(md5);
		return new File(apkFilePath);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before any setContentView call, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
				
		boolean fullScreen = getIntent().getBooleanExtra("mediaview_fullscreen", false);
		
		if(fullScreen) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		getIntent().getStringExtra("videourl");
		String creativeId = getIntent().getStringExtra("creativeid");
		
		// A missing or evicted cache entry yields null and ends the activity at once. Since
		// mediaView is still null then, the overridden finish skips its recording.
		videoAd = (ListVideoAd)NativeVideoAdCache.getInstance().getAd(creativeId);
		
		if(null == videoAd) {
			finish();
			return;
		}
		
		// Must run after the null check because it dereferences videoAd, and before either layout
		// builder, which adds the media view as a child.
		initMediaView();
		
		View contentView = null;
		if(fullScreen) {
			// The fullscreen branch returns early, so click-play recording and cookie sync below
			// happen only for the two in-page layouts.
			if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			
			contentView = this.mediaView;
			setContentView(contentView);
			return;
		} else {
			if(videoAd.getNativeResponse().isDownloadApk()) {
				contentView = createDownloadLayout();
			} else {
				contentView = createDetailLayout();
			}
		}
		setContentView(contentView);
		
		// Records the click-play event with the position stored on the ad, which finish may have
		// saved during an earlier showing.
		videoAd.recordVideoClkplaypercent(this, videoAd.getVideoPosition());
		
		WebViewHelper.syncCookies(this);
		
	}

	@Override
	public void onPause() {
		// Stopping here keeps audio from continuing while the activity is hidden.
		if(null != mediaView) {
			mediaView.stop();
		}
		
		super.onPause();
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	public void onResume() {
		
		super.onResume();
		
		// downloadButton exists only in the download layout. Refreshing it on resume picks up an
		// install or download finished while the user was away.
		if(null != downloadButton) {
			updateDownloadButton();
		}
		
		if(!hasStarted) {
			// Play is posted 100 ms later through a Handler on the main thread rather than called
			// directly. The media view is fetched again inside the runnable because onDestroy may
			// have cleared it in the meantime.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {

					if(getMediaView(YouDaoListVideoActivity.this) != null) {
						getMediaView(YouDaoListVideoActivity.this).play();
					}
				}
			}, 100);
		}
		
		CookieSyncManager.getInstance().startSync();
	}
	
	@Override
	public void onDestroy() {
		// Clearing the reference makes the delayed play runnable and finish skip the player once
		// the activity is gone.
		mediaView = null;
		
		super.onDestroy();
	}
	
	
	/**
	 * Static accessor used by the anonymous runnable in onResume; it returns null after onDestroy.
	 */
	public static ListMediaView getMediaView(YouDaoListVideoActivity activity) {
		return activity.mediaView;
	}
	
	// 保存视频播放进度 并停止视频播放
	@Override
	public void finish() {
		if(null != mediaView) {
			// The position is read before mediaView.stop() below, so the saved value is where
			// playback actually was.
			videoAd.setVideoPosition(mediaView.getCurrentPosition());
			
			// Non-fullscreen exits record a stop event and drop the cached video. Fullscreen exits
			// instead record the un-fullscreen button and keep the cache.
			if(!getIntent().getBooleanExtra("mediaview_fullscreen", false)) {
				videoAd.recordVideoStopplaypercent_detail(this, videoAd.getVideoPosition());
				videoAd.getNativeResponse().removeVideoCache();
				
			} else {
				videoAd.recordUnFullScreenBtn();
			}

			mediaView.stop();
		}
		
		super.finish();
	}
	
	


	public ListMediaView mediaView;
	/**
	 * Last scroll direction reported: 0 before any scroll, 1 after an up event, -1 after a down
	 * event.
	 */
	public int scrollDirection = 0;
	
	/**
	 * Returns 100 for an expired task, -1 for no task, a stopped task or one not downloading, and
	 * otherwise clickCount * 100 / clickLimit capped at 100. For example, 3 of 10 gives 30; a
	 * limit of 0 is raised to 1, so a count of 5 gives 500, capped to 100.
	 */
	public int getDownloadProgress() {
		AppDownloadManager.DownloadTask task = AppDownloadManager.getInstance()
				.findTaskByKey(videoAd.getNativeResponse().getDestUrl());
		if(task != null && task.isExpired()) {
			return 100;
		}
		if(task != null && (task.isStopped() || task.isDownloading() == false)) {
			return -1;
		} else if (task != null){
			long progress = task.getClickCount() * 100L / Math.max(1, task.getClickLimit());
			return progress > 100 ? 100 : (int)progress;
		} else {
			return -1;
		}
	}
	
	public final View createDownloadLayout() {
		FrameLayout.LayoutParams rootLP = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, 
				FrameLayout.LayoutParams.MATCH_PARENT);
		
		
		FrameLayout rootLayout = new FrameLayout(this);
		rootLayout.setLayoutParams(rootLP);
		rootLayout.setBackgroundColor(Color.WHITE);
		
		// The media view goes in first so the button, added last, draws on top of the video.
		rootLayout.addView(this.mediaView);
		
		downloadButton = new Button(this);
		int buttonWidth = DensityUtil.dipToPx(this, 106);
		int buttonHeight = DensityUtil.dipToPx(this, 32);
		
		FrameLayout.LayoutParams buttonLP = new FrameLayout.LayoutParams(buttonWidth, buttonHeight);
		buttonLP.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		// The bottom margin is 150 raw pixels, not dips, unlike the button size above.
		buttonLP.setMargins(0, 0, 0, 150);
		
		downloadButton.setPadding(0, 0, 0, 0);
		// Called before the click listener exists, since it only styles the button and sets its
		// text.
		updateDownloadButton();
		
		
		downloadButton.setLayoutParams(buttonLP);
		
		downloadButton.setGravity(Gravity.CENTER);
		
		downloadButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the initial label, which means neither installed nor downloaded, switches
				// to the dimmed in-progress style at once. The ad's handleClick then performs the
				// action.
				if("立即下载".equals(downloadButton.getText())) {
					// buttonBackground is replaced on every updateDownloadButton call, so this
					// changes whichever drawable is current.
					buttonBackground.setColor(Color.parseColor("#FFFFFF"));
					buttonBackground.setAlpha(0x33);
					downloadButton.setTextColor(Color.argb(0x80, 0xFF, 0xFF, 0xFF));
				}
				videoAd.getNativeResponse().handleClick(v);
			}
		});
		
		rootLayout.addView(downloadButton);
		
		return rootLayout;
	}
	
	public final void updateDownloadButton() {
		// A new drawable is made on each call, so stroke and alpha set by an earlier state never
		// carry over.
		buttonBackground = new GradientDrawable();
		buttonBackground.setCornerRadius(80);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// setBackground exists only from Jelly Bean on; older devices keep the default button
			// background.
			downloadButton.setBackground(buttonBackground);
		}
		
		downloadButton.setTextColor(Color.WHITE);
		
		String buttonText = "立即下载";

		buttonBackground.setColor(Color.parseColor("#FF9700"));
		
		// Checked in priority order: installed app, then downloaded APK, then the default download
		// state.
		if(isAppInstalled(videoAd, this)) {
			buttonText = "打开应用";
			buttonBackground.setColor(Color.parseColor("#000000"));
			buttonBackground.setStroke(2, Color.WHITE);
		} else {
			if(isApkDownloaded(videoAd)) {
				buttonText = "立即安装";
				buttonBackground.setAlpha(0x80);
			} else {
				buttonBackground.setAlpha(0x80);
			}
		}
		
		// Any progress strictly between the -1 and 100 markers overrides the colours with the
		// dimmed in-progress style but keeps the state's text.
		int progress = getDownloadProgress();
		if(progress != -1 && progress != 100) {
			buttonBackground.setColor(Color.parseColor("#FFFFFF"));
			buttonBackground.setAlpha(0x33);
			downloadButton.setTextColor(Color.argb(0x80, 0xFF, 0xFF, 0xFF));
		}
		
		downloadButton.setText(buttonText);
		downloadButton.setTextSize(14);
	}
	
	public final View createDetailLayout() {
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);

		int screenWidth = wm.getDefaultDisplay().getWidth();
		
		RelativeLayout.LayoutParams rootLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rootLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		// 创建一个RelativeLayout作为根布局
		RelativeLayout relativeLayout = new RelativeLayout(this);
		relativeLayout.setLayoutParams(rootLP);
		relativeLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
		
		// 创建ScrollView，记录上下滚动
		scrollView = new ObservableScrollView(this);
		scrollView.setScrollViewListener(new ObservableScrollListener() {
			
			@Override
			public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
				// Only moves over 5 pixels count, and an event fires only when the direction
				// differs from the last one. For example, 90 to 100 gives +10 and records up;
				// another +8 is ignored; then -7 records down.
				int offset = y - oldy;
				if(offset > 5 && scrollDirection <= 0) {
					scrollDirection = 1;
					videoAd.recordUpScroll();
				} else if (offset < -5 && scrollDirection >= 0) {
					scrollDirection = -1;
					videoAd.recordDownScroll();
				}
				
			}
		});
		
		scrollView.setVerticalScrollBarEnabled(false);
		
		
		RelativeLayout.LayoutParams scrollViewLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		scrollViewLP.addRule(RelativeLayout.ABOVE, 1);
		
		scrollView.setLayoutParams(scrollViewLP);
		relativeLayout.addView(scrollView);
		
		LinearLayout linearLayout = new LinearLayout(this);
		
		LinearLayout.LayoutParams llLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		linearLayout.setLayoutParams(llLP);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setFocusable(true);
		linearLayout.setFocusableInTouchMode(true);
		
		linearLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
		
		scrollView.addView(linearLayout);
		
		// 创建videoView（videoAd播放控制器）
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth * 9 / 16);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mediaView.setLayoutParams(layoutParams);
		linearLayout.addView(mediaView);
		
		// 创建加载进度视图
		RelativeLayout.LayoutParams downlodlp = new RelativeLayout.LayoutParams(screenWidth, 250);
		downlodlp.addRule(RelativeLayout.CENTER_IN_PARENT);

		RelativeLayout downloadView = new RelativeLayout(this);
		downloadView.setLayoutParams(downlodlp);
		downloadView.setBackgroundColor(Color.WHITE);
		// Overlay shown while the page loads. It is passed to WebViewHelper.loadWebPage along with
		// the error view, which starts invisible.
		relativeLayout.addView(downloadView);//相对布局view中添加进度条相关子view
		
		int size =  DensityUtil.dipToPx(this, 40);
		progressBar = new ProgressBar(YouDaoListVideoActivity.this);
		RelativeLayout.LayoutParams proLp = new RelativeLayout.LayoutParams(
				size,
				size);
		proLp.setMargins(0, 30, 0, 0);
		proLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		progressBar.setLayoutParams(proLp);
		downloadView.addView(progressBar);
		
		progressBar.setId(1);
		
		TextView textView = new TextView(this);
		textView.setText("拼命加载中...");
		RelativeLayout.LayoutParams textViewlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		textViewlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		textViewlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		textView.setLayoutParams(textViewlp);
		downloadView.addView(textView);
		
		RelativeLayout.LayoutParams errorViewLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		errorViewLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView errorView = new TextView(this);
		errorView.setText("网络不给力，请检查网络设置");
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			errorView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		}
		errorView.setLayoutParams(errorViewLp);
		errorView.setVisibility(View.INVISIBLE);
		errorView.setBackgroundColor(Color.WHITE);//背景色
		relativeLayout.addView(errorView);
		
		// WebView
		int webViewMargin = DensityUtil.dipToPx(this, 0);
		webView = new YouDaoWebView(this);
		RelativeLayout.LayoutParams webViewLayoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		webViewLayoutParam.setMargins(webViewMargin, webViewMargin, webViewMargin, webViewMargin);
		
		webView.setLayoutParams(webViewLayoutParam);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		

		// 配置webview
		WebViewHelper.configureWebSettings(webView);
		
		// Loads the ad's click URL, so the page below the video is the ad's landing page.
		WebViewHelper.loadWebPage(webView, this.videoAd.getClkUrl(), this, downloadView, errorView);

		WebViewHelper.syncCookies(this);
		
		webView.setBackgroundColor(Color.parseColor("#FFFFFF"));
		
		linearLayout.addView(webView);
		
		YouDaoBrowserView browserView = new YouDaoBrowserView(this, this.webView);
		
		LinearLayout navigationBar = browserView.createToolbar(this);
		
		// The toolbar height scales YouDaoBrowserView.densityScale by 24 before converting from
		// dips to pixels.
		int height = DensityUtil.dipToPx(this, 
				YouDaoBrowserView.densityScale * 24.0F);
		
		RelativeLayout.LayoutParams navigationBarLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
				height);
		navigationBarLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		navigationBar.setLayoutParams(navigationBarLP);
		
		// Added last with ALIGN_PARENT_BOTTOM, so the toolbar draws above the scroll view and
		// overlays.
		relativeLayout.addView(navigationBar);
		
		
		return relativeLayout;
	}
	
	public final void initMediaView() {
		boolean fullscreen = getIntent().getBooleanExtra("mediaview_fullscreen", false);
		
		boolean canDownload = videoAd.getNativeResponse().isDownloadApk();
		// The first constructor flag follows fullscreen, and the second follows the ad's download
		// mode, except that fullscreen always passes true for both.
		if(!fullscreen) {
			if(canDownload) {
				mediaView = new ListMediaView(this, false, true);
			} else {
				mediaView = new ListMediaView(this, false, false);
			}
		} else {
			mediaView = new ListMediaView(this, true, true);
		}
		// Gives the player a back-reference to this activity.
		mediaView.attachActivity = this;
		mediaView.setVideoAd(videoAd);
		
		mediaView.setBackgroundColor(Color.BLACK);
		mediaView.setVideoListener(new ListMediaView.VideoStateListener() {
			
			@Override
			public void onVideoStop(ListMediaView mediaView, ListVideoAd videoAd) {
				// The action string ends with the ad's video key, so receivers can match the start
				// and stop of one particular video.
				VideoBroadcastReceiver.sendAction(
						YouDaoListVideoActivity.this, 
						"com.youdao.action.play.stop" 
						+ videoAd.getNativeResponse().getVideoKey());
				
			}
			
			@Override
			public void onVideoStart(ListMediaView mediaView, ListVideoAd videoAd) {
				VideoBroadcastReceiver.sendAction(
						YouDaoListVideoActivity.this, 
						"com.youdao.action.play.start" 
						+ videoAd.getNativeResponse().getVideoKey());
				
			}
			
			// Pause and error events trigger no broadcast.
			@Override
			public void onVideoPause(ListMediaView mediaView, ListVideoAd videoAd) {
				
			}
			
			@Override
			public void onVideoError(ListMediaView mediaView, ListVideoAd videoAd) {
				
			}
		});
		
	}
	
}

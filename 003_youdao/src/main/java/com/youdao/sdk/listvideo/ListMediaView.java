/*
 * A RelativeLayout that builds a list-item video player entirely in code: a cover image, a
 * VideoPlayView, a loading spinner, a thin bottom progress bar, a control bar and overlay buttons.
 * A tap goes through play(), which may first ask to confirm playing over mobile data, then through
 * directPlay(), which hands loading to the ad's strategy. The player's prepared, completion and
 * error callbacks then drive the UI. A Handler created in init loops PROGRESS_CHANGED to update
 * the bars, times and reported percentage, and also shows or hides the controls. setVideoAd must
 * be called before any playback method, since almost all of them read mVideoAd.
 */
package com.youdao.sdk.listvideo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.nativeads.ImageViewService;
import com.youdao.sdk.nativeads.NativeErrorCode;
import com.youdao.sdk.other.BrowserIcon;
import com.youdao.sdk.other.DensityUtil;
import com.youdao.sdk.other.NetworkChecker;
import com.youdao.sdk.video.VideoPlayView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ListMediaView extends RelativeLayout {

	/**
	 * View IDs used by RelativeLayout rules. VIDEO_ID anchors the thin bar and the control bar to
	 * the video's bottom edge, and the text and fullscreen IDs place the seek bar between the two
	 * time labels.
	 */
	public static final int VIDEO_ID = 0x01;
	public static final int START_BTN_ID = 0x02;
	public static final int FULLSCREEN_BTN_ID = 0x03;
	public static final int ENDTIME_TEXT_ID = 0x04;
	public static final int STARTTIME_TEXT_ID = 0x05;
	/**
	 * Message codes understood by myHandler in init.
	 */
	private static final int PROGRESS_CHANGED = 0x00;
	private static final int HIDE_CONTROLER = 0x01;
	private static final int SHOW_CONTROLER = 0x02;
	/**
	 * Milliseconds before the control bar hides again after it is shown or after a seek drag ends.
	 */
	private static final int TIME = 2000;
	private static final int GESTURE_MODIFY_PROGRESS = 1;
	private static final int GESTURE_MODIFY_VOLUME = 2;

	private static final float STEP_PROGRESS = 2f;// 进度滑动时的步长
	private static final float STEP_VOLUME = 2f;// 音量滑动时的步长
	/**
	 * isFullScreen and unresetLayout are read inside init, so only the (Context, boolean, boolean)
	 * constructor sets them in time. isFullScreen picks the fullscreen icon and the tap behaviour,
	 * and unresetLayout skips the 16:9 resize listener.
	 */
	public boolean isFullScreen;
	public boolean unresetLayout;
	/**
	 * When true, drags on the seek bar no longer seek the player.
	 */
	public boolean isOnline = false;
	/**
	 * isStart is set by the first directPlay and never cleared here. isCompelete is set on
	 * completion and cleared by directPlay. isPaused follows pause() and start(), and later the
	 * player state as well.
	 */
	public boolean isPaused = false;
	public boolean isCompelete = false;
	public boolean isStart = false;
	private Button playIcon;
	private Button fullScreenBtn;
	private Button closeBtn;
	/**
	 * 当前音量
	 */
	private int currentVolume;
	private Handler myHandler;
	/**
	 * Centre spinner shown while directPlay waits for the video to prepare.
	 */
	private ProgressBar progressBar;
	private TextView startTime;
	private TextView endTime;
	private SeekBar skbProgress;
	private RelativeLayout controller;
	private ImageView coverImage;
	private View maskView;
	private AudioManager audiomanager;

	private boolean firstScroll = false;// 每次触摸屏幕后，第一次scroll的标志
	private boolean isShowController = false;
	private int GESTURE_FLAG = 0;// 1,调节进度，2，调节音量
	private long palyerCurrentPosition = 0;
	private long playerDuration = 0;
	private GestureDetector gestureDetector;
	private int maxVolume;
	private long clickTime;
	/**
	 * Activity finished by the close button, and by the fullscreen button in fullscreen mode. When
	 * it is null, those taps only stop playback or do nothing.
	 */
	public Activity attachActivity;
	/**
	 * Thin horizontal bar along the video's bottom, visible while the control bar is hidden.
	 */
	private ProgressBar progress;
	private VideoPlayView videoPlayView;
	/**
	 * Set by setVideoAd. Click handlers, player callbacks and the progress loop all call into it,
	 * so it must be set before playback starts.
	 */
	private ListVideoAd mVideoAd;
	private VideoStateListener videoListener;

	public ListMediaView(Context context) {
		super(context);
		init();
	}

	/**
	 * Assigns both flags before init, because init reads them while it builds the children.
	 */
	public ListMediaView(Context context, boolean isFullScreen,
			boolean unResetLayout) {
		super(context);
		this.isFullScreen = isFullScreen;
		this.unresetLayout = unResetLayout;
		init();
	}

	public ListMediaView(Context context, AttributeSet attr, int defStyleAttr,
			int defStyleRes) {
		super(context, attr, defStyleAttr);
		init();
	}

	public ListMediaView(Context context, AttributeSet attr, int defStyleAttr) {
		super(context, attr, defStyleAttr);
		init();
	}

	public ListMediaView(Context context, AttributeSet attr) {
		super(context, attr);
		init();
	}

	/**
	 * Wires all tap handlers. init calls it last, because every button it touches must already
	 * exist.
	 */
	private void initClickListener() {
		playIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A first tap only calls play(); later taps pause, resume or replay.
				if (!isStart) {
					play();
					mVideoAd.recordPlayBtn();
					return;
				}
				// After completion this replays: the position saved as 0 at completion makes
				// onPrepared start from the beginning, and the dim mask shown at completion is
				// removed.
				if (isCompelete) {
					directPlay();
					mVideoAd.recordReplayBtn();
					maskView.setVisibility(View.GONE);
				} else {
					if (isPaused) {
						start();
						mVideoAd.recordPlayBtn();
					} else {
						pause();
						mVideoAd.recordPauseBtn();
					}
				}
			}

		});
		// Tapping the cover also starts playback through play(), but records no button event.
		coverImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				play();
			}

		});

		// Captures the position before stop() and stores it on the ad afterwards. onPrepared seeks
		// to this stored position the next time the video loads.
		closeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int currentPosition = videoPlayView.getCurrentPosition();
				stop();
				if (attachActivity != null) {
					attachActivity.finish();
				}
				mVideoAd.setVideoPosition(currentPosition);

			}
		});

		// Inside the fullscreen activity the button closes it. Inline, it saves the position,
		// pauses and opens the fullscreen activity.
		fullScreenBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isFullScreen) {
					if (attachActivity != null) {
						attachActivity.finish();
					}
				}

				else {
					toLandPage(true);
					mVideoAd.recordFullScreenBtn();
				}
			}

		});

		// A tap on the view itself resumes a paused video in fullscreen and otherwise toggles the
		// controls. Inline, it toggles them only while the video is not paused.
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isFullScreen) {
					if (isPaused) {
						start();
					} else {
						showorHidePause();
					}
				} else {
					if (!isPaused) {
						showorHidePause();
					}
				}
			}

		});
	}

	/**
	 * Switches the centre icon to the pause image (only on API 16+, where View.setBackground
	 * exists), then toggles the controls. If they are hidden, it shows them now and queues a fresh
	 * hide after TIME, dropping any earlier hide. If they are shown, it hides them at once.
	 */
	private void showorHidePause() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			playIcon.setBackground(BrowserIcon.VIDEO_PAUSER
					.decodeImage(getContext()));
		}

		if (!isShowController) {
			myHandler.removeMessages(HIDE_CONTROLER);
			myHandler.sendEmptyMessage(SHOW_CONTROLER);
			myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
		} else {
			myHandler.sendEmptyMessage(HIDE_CONTROLER);
		}

	}

	/**
	 * Calls the API 16 method when available and the older, differently spelled one otherwise;
	 * both remove the same listener.
	 */
	public static void removeOnGlobalLayoutListener(View v,
			ViewTreeObserver.OnGlobalLayoutListener listener) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
		}

		else {
			v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
		}
	}

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void init() {
		audiomanager = (AudioManager) getContext().getSystemService(
				Context.AUDIO_SERVICE);
		this.setBackgroundColor(Color.BLACK);

		coverImage = new ImageView(getContext());
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		coverImage.setLayoutParams(params);
		this.addView(coverImage);

		int height = 0;

		LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		params2.addRule(RelativeLayout.CENTER_IN_PARENT);
		videoPlayView = new VideoPlayView(getContext());
		videoPlayView.setId(VIDEO_ID);
		videoPlayView.setLayoutParams(params2);
		this.addView(videoPlayView);

		closeBtn = new Button(getContext());
		// dipToPx makes the close button 30 dp square. Its margins are raw pixels.
		height = DensityUtil.dipToPx(getContext(), 30);
		LayoutParams closeBtnParams = new LayoutParams(height, height);
		closeBtnParams.setMargins(40, 15, 0, 0);
		closeBtnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		closeBtn.setBackground(BrowserIcon.VIDEO_BACK.decodeImage(getContext()));
		closeBtn.setLayoutParams(closeBtnParams);
		this.addView(closeBtn);

		int progressWidth = DensityUtil.dipToPx(getContext(), 20);
		progressBar = new ProgressBar(getContext());
		LayoutParams params_progress = new LayoutParams(progressWidth,
				progressWidth);
		params_progress.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(params_progress);
		this.addView(progressBar);

		// The horizontal style makes this a determinate bar. onPrepared replaces the max of 100
		// with the duration, so positions in ms can be set directly.
		progress = new ProgressBar(getContext(), null,
				android.R.attr.progressBarStyleHorizontal);
		LayoutParams progressParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, 10);
		progressParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		progressParams.addRule(RelativeLayout.ALIGN_BOTTOM, VIDEO_ID);
		progress.setLayoutParams(progressParams);
		progress.setMax(100);
		this.addView(progress);

		// Bottom control bar 30 dp high, aligned to the video's bottom edge and kept INVISIBLE
		// until SHOW_CONTROLER.
		height = DensityUtil.dipToPx(getContext(), 30);
		controller = new RelativeLayout(getContext());
		LayoutParams controllerParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, height);
		controllerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		controllerParams.addRule(RelativeLayout.ALIGN_BOTTOM, VIDEO_ID);
		controller.setLayoutParams(controllerParams);
		controller.setBackground(BrowserIcon.VIDEO_BOTTOM_BG
				.decodeImage(getContext()));
		this.addView(controller);

		startTime = new TextView(getContext());
		startTime.setId(STARTTIME_TEXT_ID);
		LayoutParams startTimeParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		startTimeParams.addRule(RelativeLayout.CENTER_VERTICAL);
		startTimeParams.setMargins(30, 0, 0, 0);
		startTime.setText("00:00");
		startTime.setTextColor(Color.WHITE);
		startTime.setTextSize(12);
		startTime.setLayoutParams(startTimeParams);

		skbProgress = new SeekBar(getContext());
		LayoutParams skbProgressParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, 15);
		skbProgressParams.addRule(RelativeLayout.RIGHT_OF, STARTTIME_TEXT_ID);
		skbProgressParams.addRule(RelativeLayout.CENTER_VERTICAL);
		skbProgress.setLayoutParams(skbProgressParams);
		// These margins and the LEFT_OF rule added later go on the same params object already
		// given to the seek bar, so they still take effect at its next layout.
		skbProgressParams.setMargins(30, 10, 30, 10);
		skbProgress.setMinimumHeight(2);
		skbProgress.setThumbOffset(0);
		skbProgress.setThumb(BrowserIcon.SEEKBAR_YUAN.decodeImage(getContext()));
		skbProgress.setOnSeekBarChangeListener(new ProgressSeekListener());
		controller.addView(skbProgress);
		skbProgress.getThumb().setColorFilter(Color.WHITE,
				PorterDuff.Mode.SRC);

		fullScreenBtn = new Button(getContext());
		fullScreenBtn.setId(FULLSCREEN_BTN_ID);
		height = DensityUtil.dipToPx(getContext(), 25);
		LayoutParams fullScreenBtnParams = new LayoutParams(height, height);
		fullScreenBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.TRUE);
		fullScreenBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
		fullScreenBtnParams.setMargins(0, 0, 30, 0);
		// In fullscreen the button shows the reverse icon, because tapping it there leaves
		// fullscreen.
		if (isFullScreen) {
			fullScreenBtn.setBackground(BrowserIcon.VIDEO_FULLSCREEN_REVERSE
					.decodeImage(getContext()));
		} else {
			fullScreenBtn.setBackground(BrowserIcon.VIDEO_FULLSCREEN
					.decodeImage(getContext()));
		}
		fullScreenBtn.setLayoutParams(fullScreenBtnParams);

		endTime = new TextView(getContext());
		endTime.setId(ENDTIME_TEXT_ID);
		LayoutParams endTimeParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		endTimeParams.addRule(RelativeLayout.CENTER_VERTICAL);
		endTimeParams.setMargins(0, 0, 30, 0);
		endTimeParams.addRule(RelativeLayout.LEFT_OF, FULLSCREEN_BTN_ID);
		endTime.setText("00:00");
		endTime.setTextColor(Color.WHITE);
		endTime.setTextSize(12);
		endTime.setLayoutParams(endTimeParams);

		// Now that the end-time label exists, the seek bar is bounded on both sides: right of the
		// start time and left of the end time.
		skbProgressParams.addRule(RelativeLayout.LEFT_OF, ENDTIME_TEXT_ID);

		controller.addView(fullScreenBtn);
		controller.addView(endTime);
		controller.addView(startTime);

		playIcon = new Button(getContext());
		height = DensityUtil.dipToPx(getContext(), 40);
		LayoutParams playIconParams = new LayoutParams(height, height);
		playIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		playIcon.setBackground(BrowserIcon.VIDEO_PLAY
				.decodeImage(getContext()));
		playIcon.setLayoutParams(playIconParams);
		this.addView(playIcon);

		controller.setVisibility(View.INVISIBLE);

		// Shares params2 (full size, centred) with the video view. getBackground() is the colour
		// drawable set just before, and alpha 40 of 255 gives a light dim over the finished video.
		maskView = new View(getContext());
		maskView.setLayoutParams(params2);
		maskView.setVisibility(View.GONE);
		maskView.setBackgroundColor(Color.BLACK);
		maskView.getBackground().setAlpha(40);
		this.addView(maskView);

		// new Handler() binds to the looper of the thread running init, so its cases can update
		// the views directly.
		myHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case PROGRESS_CHANGED:
					// i is the position in ms and m is the buffered percent. The seek bar's max is
					// the duration, so m is scaled to ms: for example, 50 with a 60000 max gives a
					// secondary progress of 30000.
					int i = videoPlayView.getCurrentPosition();
					int m = videoPlayView.getBufferPercentage();
					skbProgress.setProgress(i);
					int j = m * skbProgress.getMax() / 100;
					skbProgress.setSecondaryProgress(j);

					progress.setProgress(i);
					progress.setSecondaryProgress(j);

					// The played fraction is rounded to two places with a US-locale format, so the
					// decimal separator is a dot for parseFloat. For example, 15000 of 60000
					// formats as .25 and parses to 0.25. If formatting or parsing throws, the
					// error is logged and 0 is reported.
					int duration = videoPlayView.getDuration();
					float start = 0;
					DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
					double date = i + 0.00;
					double d = date / duration;
					try {
						start = Float.parseFloat(df.format(d));
					} catch (Exception e) {
						YouDaoLog.e("error occued", e);
					}
					mVideoAd.recordPlayPercentage(start);

					// Formats mm:ss, e.g. 75000 ms gives 01:15, and the remaining time is shown the
					// same way.
					int k = i / 1000;
					int minute = k / 60;
					int second = k % 60;
					startTime.setText(String.format("%02d:%02d", minute, second));
					k = duration / 1000 - k;
					minute = k / 60;
					second = k % 60;
					endTime.setText(String.format("%02d:%02d", minute, second));
					// Reschedules itself every 100 ms; stop() removes PROGRESS_CHANGED, so the
					// loop keeps running after pause but not after stop.
					sendEmptyMessageDelayed(PROGRESS_CHANGED, 100);
					// Once 100 seconds have played, isPaused follows the player's actual state.
					if (i / 1000 >= 100) {
						isPaused = !videoPlayView.isPlaying();
					}
					break;
				// Hides the controls and the centre icon and brings back the thin bar.
				// isShowController lets showorHidePause choose between show and hide next time.
				case HIDE_CONTROLER:
					controller.setVisibility(View.INVISIBLE);
					playIcon.setVisibility(View.INVISIBLE);
					progress.setVisibility(View.VISIBLE);
					isShowController = false;
					break;
				case SHOW_CONTROLER:
					playIcon.setVisibility(View.VISIBLE);
					controller.setVisibility(View.VISIBLE);
					progress.setVisibility(View.INVISIBLE);
					isShowController = true;
					break;
				}
				super.handleMessage(msg);
			}
		};
		// The cover stays hidden until update() shows it with the ad's image.
		coverImage.setVisibility(View.GONE);

		// On a player error, stops playback, shows the play icon, notifies the listener, and
		// records the play-failure code as its decimal string.
		videoPlayView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				videoPlayView.stopPlayback();
				playIcon.setVisibility(View.VISIBLE);
				if (videoListener != null) {
					videoListener.onVideoError(ListMediaView.this, mVideoAd);
				}
				mVideoAd.recordError(NativeErrorCode.ERROR_VIDEO_PLAY_FAIL
						.getCode() + "");
				// Returning true marks the error as handled, so the completion listener is not
				// called after this error.
				return true;
			}
		});

		// Runs once the player has loaded. It stores the duration on the ad, sets both bars' max
		// to it in ms, shows the total time, seeks to the position saved on the ad, and starts
		// playing with audio focus.
		videoPlayView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				int duration = videoPlayView.getDuration();
				mVideoAd.setVideoDuration(duration);
				maskView.setVisibility(View.GONE);
				skbProgress.setMax(duration);
				progress.setMax(duration);
				duration = duration / 1000;
				int minute = duration / 60;
				int second = duration % 60;
				endTime.setText(String.format("%02d:%02d", minute, second));
				int currentPosition = mVideoAd.getVideoPosition();
				videoPlayView.seekTo(currentPosition);
				videoPlayView.start();
				setVideoSound();
				// Clearing pending PROGRESS_CHANGED messages before sending one keeps a single
				// progress loop running, even when prepare fires again after a cyclic reload.
				myHandler.removeMessages(PROGRESS_CHANGED);
				myHandler.sendEmptyMessage(PROGRESS_CHANGED);
				progressBar.setVisibility(View.GONE);
				videoPlayView.setVisibility(View.VISIBLE);
				coverImage.setVisibility(View.GONE);
				playIcon.setVisibility(View.GONE);
				if (videoListener != null) {
					videoListener.onVideoStart(ListMediaView.this, mVideoAd);
				}
				// Screen width in pixels is the target width for the scale below.
				WindowManager windowService = (WindowManager) getContext()
						.getSystemService(Context.WINDOW_SERVICE);
				Display display = windowService.getDefaultDisplay();
				DisplayMetrics displayMetric = new DisplayMetrics();
				display.getMetrics(displayMetric);
				int screenWidth = displayMetric.widthPixels;
				int videoWidth = videoPlayView.getVideoWidth();
				int videoHeight = videoPlayView.getVideoHeight();
				// Scales height to the screen width keeping the video's aspect ratio, e.g. 1080
				// wide for a 1280x720 video gives 607. The scale is skipped while the video width
				// is still unknown (zero).
				if (videoWidth > 0) {
					videoHeight = screenWidth * videoHeight / videoWidth;
					videoPlayView.setVideoScale(screenWidth, videoHeight);
				}
				progressBar.setVisibility(View.GONE);
			}
		});

		// Resets the stored position to 0 so the next prepare starts at the beginning. Without
		// cycle play, it shows the replay icon and mask (API 16+) and stops. With cycle play, it
		// asks the strategy to load the video again. Either way, the end-of-play percentage is
		// recorded against the stored duration.
		videoPlayView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				isCompelete = true;
				if (videoListener != null) {
					videoListener.onVideoStop(ListMediaView.this, mVideoAd);
				}
				mVideoAd.setVideoPosition(0);
				if (!mVideoAd.getStrategy().isCyclePlay()) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						playIcon.setBackground(BrowserIcon.REPLAY
								.decodeImage(getContext()));
						maskView.setVisibility(View.VISIBLE);
					}
					stop();
				} else {
					mVideoAd.getStrategy().loadVideo(mVideoAd, videoPlayView,
							getContext());
				}
				mVideoAd.recordVideoEndplaypercent_detail(getContext(),
						mVideoAd.getVideoDuration());
			}

		});

		// Registered once per init. The listener removes itself after the first layout, so later
		// layouts keep the size it set.
		if (!this.unresetLayout) {
			ViewTreeObserver vto = this.getViewTreeObserver();

			// keeps the view at a 16:9 aspect ratio once it is laid out
			vto.addOnGlobalLayoutListener(new AspectRatioLayoutListener(this));
		}

		initClickListener();

	}

	/**
	 * Saves the current position on the ad before pausing, so the next onPrepared for this ad
	 * seeks there. Unlike pause(), it leaves isPaused and the controls unchanged.
	 */
	public void toLandPage(Boolean isFullScreen) {
		int currentPosition = videoPlayView.getCurrentPosition();
		mVideoAd.setVideoPosition(currentPosition);
		videoPlayView.pause();
		if (videoListener != null) {
			videoListener.onVideoPause(ListMediaView.this, mVideoAd);
		}
		openVideo(isFullScreen);
	}

	/**
	 * Requests lasting focus on the music stream with a null listener, so focus changes are not
	 * reported back. stop() abandons focus with the same null.
	 */
	public void setVideoSound() {
		audiomanager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);
	}

	/**
	 * Stores the ad and resets the view to its cover state through update().
	 */
	public void setVideoAd(ListVideoAd videoAd) {
		this.mVideoAd = videoAd;
		update();
	}

	/**
	 * Shows the play icon and the controls, and cancels any pending hide so they stay visible
	 * while paused.
	 */
	public void pause() {
		playIcon.setVisibility(View.VISIBLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			playIcon.setBackground(BrowserIcon.VIDEO_PLAY
					.decodeImage(getContext()));
		}
		controller.setVisibility(View.VISIBLE);
		progress.setVisibility(View.INVISIBLE);
		isPaused = true;
		videoPlayView.pause();
		myHandler.removeMessages(HIDE_CONTROLER);
		if (videoListener != null) {
			videoListener.onVideoPause(ListMediaView.this, mVideoAd);
		}
	}

	/**
	 * Resumes playback, hides the centre icon at once, and schedules the controls to hide after
	 * TIME, replacing any earlier pending hide.
	 */
	public void start() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			playIcon.setBackground(BrowserIcon.VIDEO_PAUSER
					.decodeImage(getContext()));
		}
		playIcon.setVisibility(View.INVISIBLE);
		isPaused = false;
		videoPlayView.start();
		if (videoListener != null) {
			videoListener.onVideoStart(ListMediaView.this, mVideoAd);
		}
		myHandler.removeMessages(HIDE_CONTROLER);
		Message msg = myHandler.obtainMessage();
		msg.what = HIDE_CONTROLER;
		myHandler.sendMessageDelayed(msg, TIME);
	}

	/**
	 * Puts the view in cover state. It clears the start-load flag so directPlay will load again,
	 * shows the cover and play icon, hides the spinner and the video, then loads the cover URL. An
	 * empty URL only logs a warning and is still passed to the loader.
	 */
	public void update() {
		if (TextUtils.isEmpty(mVideoAd.getCoverImageUrl())) {
			YouDaoLog.w("can't render cover image,cover image is null");
		}

		videoPlayView.setStartLoad(false);
		coverImage.setVisibility(View.VISIBLE);
		playIcon.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		videoPlayView.setVisibility(View.INVISIBLE);
		ImageViewService.loadImageView(mVideoAd.getCoverImageUrl(), coverImage);
	}

	/**
	 * Autoplays only when the strategy allows playing on visibility and the device is on Wi-Fi.
	 * The thin bar is shown either way.
	 */
	public void visible() {
		if (mVideoAd.getStrategy().isVisiblePlay()
				&& NetworkChecker.isNetworkAvailable(getContext())
				&& NetworkChecker.isWifi(getContext())) {
			play();
		}
		progress.setVisibility(View.VISIBLE);
	}

	/**
	 * Resets the centre icon to play (API 16+) before stopping, so the view shows the play state
	 * when it is scrolled back.
	 */
	public void invisible() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			playIcon.setBackground(BrowserIcon.VIDEO_PLAY
					.decodeImage(getContext()));
		}
		stop();
	}

	/**
	 * Returns while the video is playing or when no ad is set. Otherwise, every call that gets
	 * past these checks records a click on the native response, even if a dialog then asks first.
	 */
	public void play() {
		if (videoPlayView.isPlaying()) {
			return;
		}
		if (mVideoAd == null) {
			YouDaoLog.w("play exception!media view can't found video data");
			return;
		}

		mVideoAd.getNativeResponse().recordClick(ListMediaView.this);

		// Asks before playing only when Wi-Fi reminders are on, the network is up but not Wi-Fi,
		// mobile play has not been accepted for this ad, and the view is inline. Yes plays and
		// stores true on the ad; No stores false, so the next play() asks again.
		if (mVideoAd.getStrategy().isWifiRemind()
				&& NetworkChecker.isNetworkAvailable(getContext())
				&& !NetworkChecker.isWifi(getContext())
				&& !mVideoAd.isPlay4G() && !isFullScreen) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(getContext(),
					AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			dialog.setTitle("提示");
			dialog.setMessage("您正在使用流量，是否继续？");
			dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					directPlay();
					mVideoAd.setPlay4G(true);
				}
			});
			dialog.setNegativeButton("否",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mVideoAd.setPlay4G(false);
						}
					});
			dialog.create().show();
		} else {
			directPlay();
		}
	}

	/**
	 * isStart is set before the guards, so even a call that returns early marks the view as
	 * started. The isStartLoad guard returns while a load is marked as begun; stop() and update()
	 * clear that mark.
	 */
	public void directPlay() {
		isStart = true;
		if (videoPlayView.isPlaying()) {
			return;
		}

		if (videoPlayView.isStartLoad()) {
			return;
		}

		isCompelete = false;
		clickTime = System.currentTimeMillis();

		mVideoAd.getStrategy().loadVideo(mVideoAd, videoPlayView, getContext());
		progressBar.setVisibility(View.VISIBLE);
		videoPlayView.setVisibility(View.VISIBLE);
		playIcon.setVisibility(View.GONE);
		coverImage.setVisibility(View.GONE);
	}

	/**
	 * Returns the view to cover state, notifies the listener, stops the player, ends the progress
	 * loop and gives up audio focus. isStart and isPaused keep their values.
	 */
	public void stop() {
		videoPlayView.setStartLoad(false);
		coverImage.setVisibility(View.VISIBLE);
		playIcon.setVisibility(View.VISIBLE);
		videoPlayView.setVisibility(View.INVISIBLE);
		if (videoListener != null) {
			videoListener.onVideoStop(ListMediaView.this, mVideoAd);
		}
		videoPlayView.stopPlayback();
		myHandler.removeMessages(PROGRESS_CHANGED);
		audiomanager.abandonAudioFocus(null);
	}

	/**
	 * onVideoStart comes from onPrepared and start(), onVideoPause from pause() and toLandPage(),
	 * onVideoStop from completion and stop(), and onVideoError from the player's error listener.
	 */
	public static interface VideoStateListener {
		public void onVideoStart(ListMediaView view, ListVideoAd videoAd);

		public void onVideoStop(ListMediaView view, ListVideoAd videoAd);

		public void onVideoError(ListMediaView view, ListVideoAd videoAd);

		public void onVideoPause(ListMediaView view, ListVideoAd videoAd);
	}

	/**
	 * The listener is optional: every call site checks it for null.
	 */
	public void setVideoListener(VideoStateListener videoListener) {
		this.videoListener = videoListener;
	}

	public int getCurrentPosition() {
		return videoPlayView.getCurrentPosition();
	}

	/**
	 * Puts the video in the native response's cache, then starts the list-video activity. The
	 * video URL, creative key, click URL and fullscreen flag are passed as intent extras under
	 * these keys.
	 */
	public void openVideo(boolean isFullScreen) {
		mVideoAd.getNativeResponse().putVideoCache();
		Intent intent = new Intent(getContext(), YouDaoListVideoActivity.class);
		intent.putExtra("videourl", mVideoAd.getVideoUrl());
		intent.putExtra("creativeid", mVideoAd.getNativeResponse()
				.getVideoKey());
		intent.putExtra("URL", mVideoAd.getClkUrl());
		intent.putExtra("mediaview_fullscreen", isFullScreen);
		getContext().startActivity(intent);
	}

	/**
	 * Seeks only on user drags, and only when not online. progress is in ms because the max is the
	 * duration. Touching the bar cancels the pending hide, and releasing it re-arms the hide for
	 * TIME, so the controls stay up while dragging.
	 */
	public class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (fromUser && !isOnline) {
				videoPlayView.seekTo(progress);
				palyerCurrentPosition = progress;
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			myHandler.removeMessages(HIDE_CONTROLER);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
		}
	}
}

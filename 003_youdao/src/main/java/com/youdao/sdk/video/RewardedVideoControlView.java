/*
 * Builds the overlay drawn over a rewarded video: a countdown, an optional close text, a mute
 * toggle, a call-to-action button, an icon and title panel for the ad, and a close button that
 * stays hidden until the end. bindAd must run first, because it inflates the layout that every
 * later findViewById relies on and stores the ad, listener and skippable flag that the click
 * handlers read. start saves the music-stream volume, syncs the mute icon, listens for volume
 * broadcasts and takes audio focus, and release restores that volume and undoes the rest. The mute
 * click handler and VolumeReceiver keep three things in agreement: the volume stored through
 * PrefsHelper, the actual stream volume and the mute icon's selected state.
 */
package com.youdao.sdk.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.youdao.sdk.R;
import com.youdao.sdk.listvideo.YouDaoListVideoActivity;
import com.youdao.sdk.nativeads.ImageService;
import com.youdao.sdk.other.BrowserIcon;
import com.youdao.sdk.other.DensityUtil;
import com.youdao.sdk.other.PrefsHelper;

import java.util.Collections;
import java.util.Map;

public class RewardedVideoControlView extends RelativeLayout {

    /**
     * Set by bindAd; the click handlers and recordMuteState dereference it, so none of them may
     * fire before bindAd.
     */
    public NativeVideoAd videoAd;
    /**
     * bindCloseViews reads this to decide which text view shows the countdown and whether a close
     * text is offered.
     */
    public boolean skippable;

    public TextView countdownView;
    /**
     * Assigned only when skippable and null otherwise, which is why showCloseOnly checks it for
     * null.
     */
    @Nullable
    public TextView closeTextView;

    public View adInfoView;
    public ImageView iconView;
    public TextView titleView;
    public TextView ctaView;

    /**
     * Its selected state mirrors whether the stream is muted; VolumeReceiver compares against it
     * to catch volume changes made outside this view.
     */
    public ImageView muteView;

    public AudioManager audioManager;

    public CtaClickListener listener;

    // region region closeButton
    public View closeButton;
    /**
     * A larger invisible touch target in the same top-right corner as closeButton, so a tap near
     * the small icon also closes the screen; both stay GONE until showCloseOnly.
     */
    public View closeArea;
    // endregion

    public VolumeReceiver volumeReceiver;

    public RewardedVideoControlView(final Context context) {
        this(context, null);
    }

    public RewardedVideoControlView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only the audio manager is obtained here; no child views exist until bindAd inflates a
     * layout.
     */
    public RewardedVideoControlView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initAudioManager(context);
    }

    public final void initAudioManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public final void bindMuteView() {
        muteView = findViewById(R.id.mute_iv);
        muteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read before the volume is changed; the icon and the recorded event both use its
                // inverse, which is the new state.
                boolean isMuted = isMuted();
                if (isMuted) {
                    // Unmuting brings back the last audible volume kept by saveMusicVolume.
                    int streamVolume = getStoredMusicVolume();
                    // fall back to a low volume when the stored volume was silent
                    int targetVolume = streamVolume == 0 ? 2 : streamVolume;
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, 0);
                } else {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                }
                // The icon is set now, so when the volume broadcast for this change reaches
                // VolumeReceiver, icon and volume already agree and the event is recorded only
                // once.
                updateMuteIcon(!isMuted);
                recordMuteState(!isMuted);
            }
        });
    }

    /**
     * The button and the whole icon and title panel both lead to the same click handling.
     */
    public final void bindCtaViews() {
        ctaView = findViewById(R.id.cta_tv);
        ctaView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleCtaClick(v);
            }
        });

        adInfoView = findViewById(R.id.ad_info_view);
        adInfoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleCtaClick(v);
            }
        });

        iconView = findViewById(R.id.icon_iv);
        titleView = findViewById(R.id.title_tv);
    }

    /**
     * Records the impression for the tapped view, notifies the listener, and then lets the
     * response carry out the action, so the listener always runs before the action starts.
     */
    public final void handleCtaClick(View view) {
        videoAd.getNativeResponse().recordImpressionStream(view);
        if (null != listener) {
            listener.onCtaClick();
        }
        videoAd.getNativeResponse().handleCta(view);
    }

    public final void bindAdContent() {

        String cta = videoAd.getNativeResponse().getCallToAction();
        // The label is chosen in priority order: the ad's own text, or a default when that is
        // empty. For APK-download ads it is replaced by an open label if the app is installed, or
        // otherwise by an install label if the package is already downloaded.
        cta = TextUtils.isEmpty(cta) ? "查看详情" : cta;
        if (videoAd.getNativeResponse().isDownloadApk() && YouDaoListVideoActivity.isAppInstalled(videoAd, getContext())) {
            cta = "打开应用";
        } else if (videoAd.getNativeResponse().isDownloadApk() && YouDaoListVideoActivity.isApkDownloaded(videoAd)) {
            cta = "立即安装";
        }

        ctaView.setText(cta);
        ctaView.setVisibility(VISIBLE);

        final String iconImageUrl = videoAd.getNativeResponse().getIconImageUrl();
        String title = videoAd.getNativeResponse().getTitle();

        // The panel is hidden only when both the icon URL and the title are empty; if just one is
        // present, the panel shows and the missing part is hidden or left blank.
        if (TextUtils.isEmpty(iconImageUrl) && TextUtils.isEmpty(title)) {
            adInfoView.setVisibility(GONE);
        } else {
            adInfoView.setVisibility(VISIBLE);

            if (TextUtils.isEmpty(iconImageUrl)) {
                iconView.setVisibility(GONE);
            } else {
                iconView.setVisibility(VISIBLE);
                // The icon loads asynchronously; if loading fails, the icon view is hidden rather
                // than left empty.
                ImageService.get(getContext(), Collections.singletonList(iconImageUrl), new ImageService.ImageServiceListener() {
                    @Override
                    public void onSuccess(Map<String, Bitmap> images) {
                        iconView.setImageBitmap(images.get(iconImageUrl));
                    }

                    @Override
                    public void onFail() {
                        iconView.setVisibility(GONE);
                    }
                });
            }

            titleView.setText(title);
        }
    }

    public final void bindCloseViews() {
        // When skippable, right_tv becomes a close text that finishes the activity and left_tv
        // shows the countdown. Otherwise right_tv shows the countdown with its click listener
        // cleared, and left_tv is hidden.
        if (skippable) {
            closeTextView = findViewById(R.id.right_tv);
            closeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishActivity();
                }
            });
            countdownView = findViewById(R.id.left_tv);
            countdownView.setVisibility(VISIBLE);
        } else {
            countdownView = findViewById(R.id.right_tv);
            countdownView.setOnClickListener(null);
            findViewById(R.id.left_tv).setVisibility(GONE);
        }
    }

    /**
     * Adds an 18·scale dp close icon with a 10·scale dp margin and a 48·scale dp touch area, both
     * pinned top-right. They are added after inflation, so they sit above the inflated views.
     */
    public final void addCloseButtons() {
        closeButton = new Button(getContext());
        closeButton.setVisibility(GONE);
        int size = DensityUtil.dipToPx(getContext(), 18 * MediaView.scale);
        int margin = DensityUtil.dipToPx(getContext(), 10 * MediaView.scale);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.setMargins(0, margin, margin, 0);
        closeButton.setBackgroundDrawable(BrowserIcon.VIDEO_AD_CLOSE.decodeImage(getContext()));
        closeButton.setLayoutParams(layoutParams);
        closeArea = new View(getContext());
        size = DensityUtil.dipToPx(getContext(), 48 * MediaView.scale);
        layoutParams = new RelativeLayout.LayoutParams(size, size);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.setMargins(DensityUtil.dipToPx(getContext(), 10 * MediaView.scale), 0, 0, 0);
        closeArea.setLayoutParams(layoutParams);
        closeArea.setClickable(true);
        closeArea.setVisibility(GONE);
        addView(closeButton);
        addView(closeArea);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finishActivity();
            }
        });
        closeArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finishActivity();
            }
        });
    }

    /**
     * Requires the view's context to be an Activity; any other context fails the cast.
     */
    public final void finishActivity() {
        ((Activity) getContext()).finish();
    }

    /**
     * Overwrites the stored volume each time it is called, including on every volume-change
     * broadcast that leaves the stream audible, so the value restored later is the most recent one.
     */
    public final void saveMusicVolume() {
        // Stored as a string under "originalVolume"; getStoredMusicVolume parses it back to an
        // int.
        PrefsHelper.putBrandAdValue("originalVolume", String.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)));
    }

    /**
     * Writes the stored volume back to the music stream; when nothing is stored this sets the
     * current volume, which changes nothing.
     */
    public final void restoreMusicVolume() {
        int music = getStoredMusicVolume();
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, music, 0);
    }

    /**
     * The volume saveMusicVolume (called from start) stored; before any is stored (the screen
     * paused before the video was ready), the current volume.
     */
    private int getStoredMusicVolume() {
        String stored = PrefsHelper.getBrandAdValue("originalVolume");
        int music = stored == null ? audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) : Integer.parseInt(stored);
        return music;
    }

    /**
     * Muted simply means the music-stream volume is exactly 0; there is no separate mute flag.
     */
    public final boolean isMuted() {
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        return currentVolume == 0;
    }

    public final void updateMuteIcon(boolean isMuted) {
        muteView.setSelected(isMuted);
    }

    /**
     * Reports the new state to the ad as either a mute event or an unmute event.
     */
    public final void recordMuteState(boolean isMute) {
        if (isMute) {
            videoAd.recordMute();
        } else {
            videoAd.recordUnmute();
        }
    }

    /**
     * Order matters here: the layout for the ad's orientation is inflated before the bind methods
     * look up their views, and bindAdContent needs the ctaView and adInfoView found by
     * bindCtaViews.
     */
    public void bindAd(@NonNull final NativeVideoAd videoAd, @NonNull CtaClickListener listener, boolean skippable) {
        this.videoAd = videoAd;
        this.listener = listener;
        this.skippable = skippable;

        if (videoAd.isLandscape()) LayoutInflater.from(getContext()).inflate(R.layout.youdao_adsdk_view_video_control_land, this);
        else LayoutInflater.from(getContext()).inflate(R.layout.youdao_adsdk_view_video_control_port, this);

        bindMuteView();
        bindCtaViews();
        bindAdContent();
        bindCloseViews();

        setVisibility(VISIBLE);

        // 广告关闭
        addCloseButtons();
    }

    /**
     * The volume is saved first so release has a value to restore; the icon then shows whether the
     * stream is already silent at start.
     */
    public void start() {
        saveMusicVolume();
        updateMuteIcon(isMuted());
        registerVolumeReceiver();
        // Because the listener is null, focus changes are not reported back to this view.
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Leaves only the close button and its touch area visible; it requires bindAd, since closeArea
     * and closeButton are created there.
     */
    public void showCloseOnly() {
        countdownView.setVisibility(GONE);
        adInfoView.setVisibility(GONE);
        ctaView.setVisibility(GONE);
        muteView.setVisibility(GONE);
        if (null != closeTextView) {
            closeTextView.setVisibility(GONE);
        }
        closeArea.setVisibility(VISIBLE);
        closeButton.setVisibility(VISIBLE);
    }

    public void setCountdown(int countdown) {
        // Negative values are shown as 0; for example, -2 displays "0".
        countdown = countdown < 0 ? 0 : countdown;
        countdownView.setText(String.valueOf(countdown));
    }

    /**
     * Restores the volume saved by start, then unregisters the receiver and gives up audio focus.
     */
    public void release() {
        restoreMusicVolume();
        unregisterVolumeReceiver();
        audioManager.abandonAudioFocus(null);
    }

    public final void registerVolumeReceiver() {
        // The null check means repeated start calls register only one receiver.
        if (null == volumeReceiver) {
            volumeReceiver = new VolumeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.media.VOLUME_CHANGED_ACTION");
            getContext().registerReceiver(volumeReceiver, filter);
        }
    }

    public final void unregisterVolumeReceiver() {
        // The guard and the reset to null mean that release followed by onDetachedFromWindow
        // unregisters only once; unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        if (null != volumeReceiver) {
            getContext().unregisterReceiver(volumeReceiver);
            volumeReceiver = null;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Covers the case where the view leaves the window without release being called.
        unregisterVolumeReceiver();
    }

    public class VolumeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())) {
                boolean isMuted = isMuted();
                // Only audible volumes are saved, so muting never overwrites the volume to restore
                // with 0; stepping down through 3, 2, 1 and 0 leaves 1 stored.
                if (!isMuted) {
                    saveMusicVolume();
                }
                // 本次的状态与图标状态不一致，纠正图标并记录
                if (isMuted && !muteView.isSelected() || !isMuted && muteView.isSelected()) {
                    updateMuteIcon(isMuted);
                    recordMuteState(isMuted);
                }
            }
        }
    }

    /**
     * Implemented by the host; handleCtaClick calls it before the response handles the tap.
     */
    public interface CtaClickListener {
        void onCtaClick();
    }
}

/*
 * Displays a splash ad as either a cached video or an image, and resizes itself to the media's
 * height-to-width ratio. renderAd is the entry point: it records the impression, picks video or
 * image, and adds a whole-view click handler when the ad allows it. The ratio arrives
 * asynchronously from the image loader or the video player and goes through setAspectRatio, which
 * clamps it to the developer's range unless the ad is full screen. onMeasure then turns that ratio
 * into a height. Call setAspectRatioRange and setVideoPlayListener before renderAd, since the
 * range is read when the ratio arrives and the listener is handed to the player when it is
 * created.
 */
package com.youdao.sdk.nativeads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.RequiresApi;

import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.player.YoudaoCenterCropVideoPlayer;

import java.util.Collections;
import java.util.Map;

public class YoudaoSplashMediaView extends FrameLayout {

    //输出MediaView决定实际展示的广告类型
    private ImageView mMainImageView;
    private YoudaoCenterCropVideoPlayer mVideoPlayer;

    //视频广告播放状态监听
    public interface SplashVideoPlayListener {
        void onVideoStart();
        void onVideoPlayComplete();
        void onVideoError();
    }
    private SplashVideoPlayListener videoPlayListener;

    //控制MediaView为全屏物料
    private boolean mIsFullscreen;
    /**
     * Target height-to-width ratio; 0 means unknown, and onMeasure then leaves sizing alone. It
     * stays 0 for full-screen ads.
     */
    private double mTargetAspect;
    private double mMinAspectRatio;
    private double mMaxAspectRatio;

    public YoudaoSplashMediaView(Context context) {
        super(context);
        init();
    }

    public YoudaoSplashMediaView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public YoudaoSplashMediaView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public YoudaoSplashMediaView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {

        mMainImageView = new ImageView(getContext());
        mMainImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The image view is always the first child, so a video player added later sits above it in
        // the FrameLayout.
        addView(mMainImageView, getParams());
    }

    private FrameLayout.LayoutParams getParams() {

        FrameLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        return params;
    }

    private void playVideo(String videoUrl) {

        // Makes a new player on each call, and hands it the play listener held at this moment; a
        // later setVideoPlayListener does not reach it.
        final YoudaoCenterCropVideoPlayer videoPlayer = new YoudaoCenterCropVideoPlayer(getContext());
        mVideoPlayer = videoPlayer;
        mVideoPlayer.setMVideoPlayListener(videoPlayListener);
        mVideoPlayer.setRatioChangeListener(new YoudaoCenterCropVideoPlayer.RatioChangeListener() {
            @Override
            public void onAspectRatioChanged(double videoAspectRatio) {
                //根据视频原始物料及开发者系统动态调整MediaView容器，增加视频填充屏幕效果
                setAspectRatio(videoAspectRatio);
            }
        });
        this.addView(mVideoPlayer, getParams());
        mVideoPlayer.setDataSource(videoUrl);
    }

    private void renderImage(String mainImageUrl) {

        // With an empty URL nothing loads and no ratio is ever set.
        if (TextUtils.isEmpty(mainImageUrl)) return;

        ImageService.get(getContext(), Collections.singletonList(
                mainImageUrl), new ImageService.ImageServiceListener() {
            @Override
            public void onSuccess(Map<String, Bitmap> bitmaps) {
                // Bitmaps come back keyed by URL; a missing bitmap, like onFail, leaves the view
                // blank without an error.
                final Bitmap imageBitmap = bitmaps.get(mainImageUrl);
                if (imageBitmap == null) {
                    return;
                }
                mMainImageView.setImageBitmap(imageBitmap);
                YouDaoLog.v("imageView " + imageBitmap.getWidth() + "x" + imageBitmap.getHeight());
                //根据原始物料资源，调整ImageView展示比例，铺满屏幕增加填充效果
                setAspectRatio((double) imageBitmap.getHeight() / imageBitmap.getWidth());
            }

            @Override
            public void onFail() {
            }
        });
    }

    private void setAspectRatio(double aspectRatio) {

        if (!mIsFullscreen) {
            //全屏物料直接跳过该步骤
            mTargetAspect = aspectRatio;

            // Clamping applies only once a range is set. With a range of 1.2 to 1.8, a 1080x1920
            // image gives about 1.78 and is kept, while a 1080x2340 image gives about 2.17 and is
            // cut to 1.8.
            if (mMaxAspectRatio > 0 && mMinAspectRatio > 0) {
                //根据开发者设定进行广告物料容器尺寸设定
                if (aspectRatio > mMaxAspectRatio) {
                    mTargetAspect = mMaxAspectRatio;
                } else if (aspectRatio < mMinAspectRatio) {
                    mTargetAspect = mMinAspectRatio;
                }
            }
            YouDaoLog.d("targetAspectRatio = " + mTargetAspect + " maxAspectRatio = " + mMaxAspectRatio + " minAspectRatio = " + mMinAspectRatio);
            // Starts a new measure pass so onMeasure can apply the target.
            requestLayout();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (mTargetAspect > 0) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int activeWidth = getMeasuredWidth();
            int activeHeight = getMeasuredHeight();

            // Width source: an exact spec is kept; AT_MOST takes the smaller of the limit and the
            // last measured width; an unspecified spec uses the last measured width.
            if (widthMode != MeasureSpec.EXACTLY) {
                if (widthMode == MeasureSpec.AT_MOST) {
                    width = Math.min(width, activeWidth);
                } else {
                    width = activeWidth;
                }
            }

            // Height follows width: for example, width 1080 with a target of 1.5 gives 1620.
            height = (int) (width * mTargetAspect);

            // The 2 px tolerance stops rounding from rewriting the params on every pass. The new
            // size goes into the layout params for the parent's next measure, and this pass still
            // measures with the incoming specs.
            if (Math.abs(height - activeHeight) >= 2 || Math.abs(width - activeWidth) >= 2) {
                YouDaoLog.d("Resetting mediaLayout size to " + width + "x" + height);
                getLayoutParams().width = width;
                getLayoutParams().height = height;
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setAspectRatioRange(double minAspectRatio, double maxAspectRatio) {

        // The range is ignored unless 0 < min <= max; for example, (2.0, 1.5) or (0, 1.5) leaves
        // the old range in place.
        if (maxAspectRatio >= minAspectRatio && minAspectRatio > 0) {
            mMinAspectRatio = minAspectRatio;
            mMaxAspectRatio = maxAspectRatio;
        }
    }

    public void renderAd(final YoudaoSplashAd ad) {

        if (ad == null) return;

        // The impression is recorded as soon as rendering starts, before any media loads, and the
        // ad's NativeResponse must be set for this call.
        ad.getNativeResponse().recordImpression(this);

        mIsFullscreen = ad.isFullScreen();
        YouDaoLog.d("splash renderAd isFullscreen = " + mIsFullscreen);
        //根据加载的广告类型，决定展示不同类型的广告
        if (ad.isVideoAd() && ad.isVideoCached()) {
            playVideo(ad.getVideoUrl());
        } else {
            // Reached for image ads and for uncached video ads; for uncached video,
            // getMainImageUrl supplies the cover image.
            renderImage(ad.getMainImageUrl());
        }

        // Without fullScreenClick, this method installs no click listener.
        if (ad.isFullScreenClick()) {
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ad.getNativeResponse().handleClick(view);
                }
            });
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the video once the view leaves the window, so it does not keep playing off screen.
        if(mVideoPlayer != null){
            mVideoPlayer.stopPlayback();
        }
    }

    public void setVideoPlayListener(SplashVideoPlayListener videoPlayListener) {
        this.videoPlayListener = videoPlayListener;
    }
}

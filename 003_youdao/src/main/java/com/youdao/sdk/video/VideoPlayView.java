package com.youdao.sdk.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The video view the ad players build on: a VideoView that also reports the video's size, can
 * be drawn at a chosen size, mutes, and remembers whether loading has started.
 */
public class VideoPlayView extends VideoView {

    private MediaPlayer mediaPlayer;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private int videoWidth;
    private int videoHeight;
    private int scaledWidth;
    private int scaledHeight;
    private boolean mute;
    private boolean startLoad;

    public VideoPlayView(Context context) {
        super(context);
        init();
    }

    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The view keeps VideoView's listener slot for itself and overrides the setter, so it sees
        // the prepared player before the host's listener does.
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                // Both stay zero until the video is prepared.
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                // A mute asked for before preparing takes effect here.
                if (mute) {
                    mp.setVolume(0f, 0f);
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
            }
        });
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        // Kept here rather than handed to VideoView, which would replace the size and mute
        // handling above.
        onPreparedListener = listener;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    /**
     * Draws the video at this size instead of fitting it to the view's bounds.
     */
    public void setVideoScale(int width, int height) {
        scaledWidth = width;
        scaledHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sizes must be positive, otherwise VideoView measures as usual; setVideoScale(640,
        // 0) keeps the normal size.
        if (scaledWidth > 0 && scaledHeight > 0) {
            // The parent's measure specs are ignored here.
            setMeasuredDimension(scaledWidth, scaledHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Mutes the video now, or as soon as it is prepared.
     */
    public void setMute() {
        mute = true;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(0f, 0f);
        }
    }

    /**
     * Marks the load as started; the players clear the mark when they stop.
     */
    @Override
    public void setVideoPath(String path) {
        // Set before the super call, so the mark stands even if loading fails.
        startLoad = true;
        super.setVideoPath(path);
    }

    public boolean isStartLoad() {
        return startLoad;
    }

    public void setStartLoad(boolean startLoad) {
        this.startLoad = startLoad;
    }
}

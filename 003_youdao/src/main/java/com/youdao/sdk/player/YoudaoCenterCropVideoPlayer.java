/*
 * Plays a video in a FrameLayout that holds a full-size, centered SurfaceView, and sizes itself so
 * the video keeps its shape while covering the space it is given. The constructors call init,
 * which builds a VideoPlayerController with callbacks and then adds the surface. setDataSource
 * hands the controller a path, routing http URLs through a local caching proxy when that library
 * is present, and asks it to prepare. Once preparation is reported, playback starts. A reported
 * video size becomes aspectRatio (height over width), which triggers a new layout in which
 * onMeasure enlarges one side. The playListener hears about start, completion and errors.
 */
package com.youdao.sdk.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.danikula.videocache.HttpProxyCacheServer;
import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.nativeads.YoudaoSplashMediaView;
import com.youdao.sdk.other.ProxyCacheProvider;
import com.youdao.sdk.other.VideoPlayerCallback;
import com.youdao.sdk.other.VideoPlayerController;

public class YoudaoCenterCropVideoPlayer extends FrameLayout {

    /**
     * Height divided by width of the video. It stays 0 until a nonzero video size is reported, and
     * while it is 0, onMeasure passes the specs through unchanged.
     */
    public double aspectRatio;
    public VideoPlayerController mediaController;

    public YoudaoSplashMediaView.SplashVideoPlayListener playListener;

    public YoudaoCenterCropVideoPlayer(Context context) {
        super(context);
        init();
    }

    public YoudaoCenterCropVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public YoudaoCenterCropVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void setVideoPath(String url) {
        YouDaoLog.d("setVideoPath = " + url);
        // Anything not starting with "http" goes to the controller as it is.
        if (!url.startsWith("http")) {
            mediaController.setDataSource(url);
        } else {

            try {
                // Probes for the caching library at runtime. If the class is absent, the
                // ClassNotFoundException branch falls back to the raw URL, so the proxy is used
                // only when the library is on the classpath.
                Class.forName("com.danikula.videocache.HttpProxyCacheServer");
                HttpProxyCacheServer proxyServer = ProxyCacheProvider.getProxyServer(getContext());
                String proxyUrl = proxyServer.getProxyUrl(url);
                mediaController.setDataSource(proxyUrl);
            } catch (ClassNotFoundException e) {
                mediaController.setDataSource(url);
            }
        }
    }


    private void setAspectRatio(double ratio) {
        // Zero passes this check, but onMeasure treats a ratio of 0 as no ratio.
        if (ratio < 0) {
            throw new IllegalArgumentException();
        }

        YouDaoLog.d("Setting aspect ratio to " + ratio + " (was " + aspectRatio + ")");
        // The listener and layout fire only on a real change, so repeated reports of the same size
        // cause no extra layout pass.
        if (aspectRatio != ratio) {
            aspectRatio = ratio;
            if (ratioListener != null) {
                ratioListener.onAspectRatioChanged(ratio);
            }
            requestLayout();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        YouDaoLog.d("videoPlayer onMeasure target=" + aspectRatio
                + " width=[" + MeasureSpec.toString(widthMeasureSpec) + "]"
                + " height=[" + MeasureSpec.toString(heightMeasureSpec) + "]");
        // Padding is removed first so the ratio applies to the content area. It is added back
        // before the EXACTLY specs are built.
        if (aspectRatio > 0) {
            int exactWidth = MeasureSpec.getSize(widthMeasureSpec);
            int exactHeight = MeasureSpec.getSize(heightMeasureSpec);
            int pH = getPaddingLeft() + getPaddingRight();
            int pV = getPaddingTop() + getPaddingBottom();

            exactWidth -= pH;
            exactHeight -= pV;

            // viewRatio is the available height / width, the same form as aspectRatio, so their
            // quotient compares the two shapes.
            double viewRatio = (double) exactHeight / (double) exactWidth;
            // Example: a 16:9 video gives ratio 0.5625. In a 1080x1920 area, viewRatio is 1.778, so
            // normalized is about -0.68.
            double normalized = (aspectRatio / viewRatio) - 1.0d;
            if (Math.abs(normalized) < 0.01d) {
                // if original aspect is good enough
                YouDaoLog.d("aspect ratio is good (target=" + aspectRatio
                        + ", view=" + exactWidth + "x" + exactHeight + ")");
            } else {
                // Continuing the example, normalized is negative, so width becomes (int)(1920 /
                // 0.5625) = 3413 and height stays 1920. The view grows past the given width rather
                // than shrinking. In the other branch the new height likewise exceeds the
                // available height.
                if (normalized > 0d) {
                    // target is wider, but width is good
                    // keep width and increase height
                    exactHeight = (int) (exactWidth * aspectRatio);
                } else {
                    // target is taller, but height is good
                    // keep height and increase width
                    exactWidth = (int) (exactHeight / aspectRatio);
                }

                YouDaoLog.d("new size=" + exactWidth + "x" + exactHeight
                        + " + padding " + pH + "x" + pV);
                exactWidth += pH;
                exactHeight += pV;

                widthMeasureSpec = MeasureSpec.makeMeasureSpec(exactWidth, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(exactHeight, MeasureSpec.EXACTLY);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setDataSource(String videoUrl) {
        // TextUtils.isEmpty is true for both null and empty strings, so setVideoPath never
        // receives null and its startsWith call is safe from that.
        if(!TextUtils.isEmpty(videoUrl)){
            setVideoPath(videoUrl);
            mediaController.prepare();
        }

    }

    public void startPlayback() {
        // This is also called from onPrepared, so playback starts on its own once the controller
        // is prepared. The listener is notified after start is issued.
        mediaController.start();
        if(playListener != null) {
            playListener.onVideoStart();
        }
    }

    public void stopPlayback() {
        mediaController.stop();
    }

    public interface RatioChangeListener {
        void onAspectRatioChanged(double ratio);
    }

    public RatioChangeListener ratioListener;

    public void setRatioChangeListener(RatioChangeListener listener) {
        ratioListener = listener;
    }

    public void setMVideoPlayListener(YoudaoSplashMediaView.SplashVideoPlayListener mVideoPlayListener) {
        this.playListener = mVideoPlayListener;
    }




    public final void init() {
        // The controller is created before the surface is added, so the surface callbacks and
        // setDataSource find mediaController already set.
        initMediaController();
        initSurface();
    }

    public final void initMediaController() {
        mediaController = new VideoPlayerController();
        mediaController.setPlayerCallback(new VideoPlayerCallback() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                startPlayback();
            }

            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                YouDaoLog.d("onVideoSizeChanged " + width + "x" + height);
                if (width > 0 && height > 0) {
                    // set aspect ratio if video has non-zero resolution
                    // it might have 0x0 that tells us nothing
                    setAspectRatio((double) height / width);
                }

            }

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                YouDaoLog.d("onBufferingUpdate percent = "+percent);
            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                YouDaoLog.d("onCompletion");
                // Completion is passed to the controller before the listener is told.
                mediaController.handleCompletion();
                if(playListener != null) {
                    playListener.onVideoPlayComplete();
                }

            }

            @Override
            public void onError(MediaPlayer mp, int what, int arg2) {
                YouDaoLog.d("onError what = "+what+" extra= "+arg2);
                if(playListener != null) {
                    playListener.onVideoError();
                }
            }

            @Override
            public void onPlayingChanged(boolean isPlaying) {
                YouDaoLog.d("onLoadingChanged isShow = "+isPlaying);
            }

            @Override
            public void onProgressUpdate(int curState) {
                YouDaoLog.d("onStateChanged curState = "+curState);
            }
        });
    }

    public final void initSurface() {
        SurfaceView surfaceView = new SurfaceView(getContext());
        // Because it matches the parent in both directions, the surface takes whatever size
        // onMeasure chose, including the enlarged side, and stays centered.
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        addView(surfaceView, params);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                YouDaoLog.d("surfaceCreated ");
                // The display is attached before prepare is requested. Prepare is requested here
                // as well as in setDataSource, so by the later of the two calls both a source and
                // a surface have been handed over.
                mediaController.setDisplay(holder);
                mediaController.prepare();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                YouDaoLog.d("surfaceChanged " + width + "x" + height);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                YouDaoLog.d("surfaceDestroyed ");
            }
        });
    }
}

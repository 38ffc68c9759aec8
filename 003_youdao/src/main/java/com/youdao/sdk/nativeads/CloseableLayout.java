package com.youdao.sdk.nativeads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youdao.sdk.other.BrowserIcon;
import com.youdao.sdk.other.DensityUtil;

/**
 * Holds an interstitial ad with a close button in the corner the gravity names. When the screen
 * shows its skip button, that button sits in the same corner and the close button is left out.
 */
public class CloseableLayout extends FrameLayout {

    public interface OnCloseListener {
        void onClose();
    }

    private OnCloseListener onCloseListener;
    private final ImageView closeButton;

    public CloseableLayout(Context context, boolean showCloseButton, boolean showSkipButton, int gravity) {
        super(context);
        closeButton = new ImageView(context);
        closeButton.setImageDrawable(BrowserIcon.CLOSE.decodeImage(context));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCloseListener != null) {
                    onCloseListener.onClose();
                }
            }
        });
        // The button is 30 dp square and sits 8 dp in from both edges of its corner.
        int size = DensityUtil.dipToPx(context, 30);
        LayoutParams params = new LayoutParams(size, size, gravity);
        int margin = DensityUtil.dipToPx(context, 8);
        params.setMargins(margin, margin, margin, margin);
        // The button is hidden, not left out, so it keeps its listener; with both flags set the
        // skip button takes that corner.
        closeButton.setVisibility(showCloseButton && !showSkipButton ? VISIBLE : GONE);
        addView(closeButton, params);
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    /**
     * The ad goes below the close button.
     */
    @Override
    public void addView(View child) {
        // Index 0 draws the child first, under the button added in the constructor. Only this
        // overload is redirected; the others add on top of the button.
        super.addView(child, 0);
    }
}

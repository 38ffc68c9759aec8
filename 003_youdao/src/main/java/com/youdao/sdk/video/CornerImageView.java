/*
 * Shows an image with all four corners rounded to a 10dp radius by drawing into an offscreen layer
 * and then masking that layer with a path. onSizeChanged keeps bounds equal to the view size.
 * onDraw draws the image, builds a rounded rectangle over bounds, and blends a filled path over it
 * using a PorterDuff mode chosen by platform version.
 */
package com.youdao.sdk.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.youdao.sdk.other.DensityUtil;

public class CornerImageView extends AppCompatImageView {
    public Paint paint;
    public Path differencePath;
    public Path roundRectPath;
    public Xfermode xfermode;
    public int viewWidth;
    public int viewHeight;
    public RectF bounds;
    public float[] cornerRadii;

    public CornerImageView(Context context) {
        this(context, null);
    }

    public CornerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float radius = DensityUtil.dipToPx(context, 10f);
        // Eight values, one x and one y radius per corner, as Path.addRoundRect expects.
        cornerRadii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        bounds = new RectF();
        paint = new Paint();
        roundRectPath = new Path();
        // Up to API 27 the rounded rectangle itself is drawn with DST_IN, which keeps only the
        // image pixels inside it. Newer versions draw the area outside it with DST_OUT, which
        // erases those pixels, so differencePath is needed only in that branch.
        if (Build.VERSION.SDK_INT <= 27) {
            xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        } else {
            xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
            differencePath = new Path();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        updateBounds();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Drawing into a separate layer confines the blend mode to this view's pixels instead of
        // also cutting into whatever lies beneath. Until onSizeChanged has run, bounds is empty.
        canvas.saveLayer(bounds, null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        paint.reset();
        roundRectPath.reset();
        roundRectPath.addRoundRect(bounds, cornerRadii, Path.Direction.CCW);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(xfermode);
        if (Build.VERSION.SDK_INT <= 27) {
            canvas.drawPath(roundRectPath, paint);
        } else {
            differencePath.reset();
            differencePath.addRect(bounds, Path.Direction.CCW);
            // The full rectangle minus the rounded one leaves only the four corner pieces, which
            // are then erased.
            differencePath.op(roundRectPath, Path.Op.DIFFERENCE);
            canvas.drawPath(differencePath, paint);
        }
        // The mode is cleared and the layer restored, which composites the masked image onto the
        // canvas.
        paint.setXfermode(null);
        canvas.restore();
    }

    public final void updateBounds() {
        bounds.set(0, 0, viewWidth, viewHeight);
    }

}

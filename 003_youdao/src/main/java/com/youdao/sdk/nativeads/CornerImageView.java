/*
 * Draws the view's image clipped to a rounded rectangle with a fixed 16 dp corner radius.
 * onSizeChanged keeps a rectangle matching the view bounds. Each onDraw turns the current drawable
 * into a bitmap, scales it through a shader so it covers that rectangle, and paints the rounded
 * shape with it. When no bitmap can be made, the stock ImageView drawing is used instead.
 */
package com.youdao.sdk.nativeads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.youdao.sdk.other.DensityUtil;

public class CornerImageView extends AppCompatImageView {
    /**
     * Converted from dp to pixels once, when the view is constructed, using the density of the
     * constructing context.
     */
    private final int RADIUS = DensityUtil.dipToPx(getContext(), 16.0f);
    private final Paint mPaint = new Paint();

    private RectF mRoundRect;

    public CornerImageView(Context context) {
        super(context);
    }

    public CornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns a BitmapDrawable's own bitmap without copying; other drawables are rendered once
     * into a new bitmap at their intrinsic size, or at the view size when they have none.
     */
    private Bitmap drawable2Bitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable == null) {
            return null;
        }

        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // onDraw paints into this rectangle, so it is rebuilt whenever the size changes; it spans
        // the whole view, from (0,0) to the current width and height.
        mRoundRect = new RectF(0, 0, getWidth(), getHeight());
    }

    @Override
    public void onDraw(Canvas canvas) {
        mPaint.setAntiAlias(true);
        Bitmap bitmap = drawable2Bitmap(getDrawable());
        if (bitmap == null) {
            super.onDraw(canvas);
            return;
        }

        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // The larger of the two ratios makes the image cover both dimensions. For example, a
        // 100x100 bitmap in a 200x100 view gives max(2.0, 1.0) = 2.0, so the bitmap is drawn
        // 200x200 from the top-left corner and the lower half falls outside the rectangle.
        float scale = Math.max(getWidth() * 1.0f / bitmap.getWidth(), getHeight() * 1.0f / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        bitmapShader.setLocalMatrix(matrix);
        mPaint.setShader(bitmapShader);
        canvas.drawRoundRect(mRoundRect, RADIUS, RADIUS, mPaint);
    }
}

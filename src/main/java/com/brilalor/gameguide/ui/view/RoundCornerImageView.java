package com.brilalor.gameguide.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import com.brilalor.gameguide.R;
import com.brilalor.gameguide.utils.BitmapUtil;

/**
 * Draws a bitmap as a rounded rectangle filled by a shader instead of through ImageView's
 * drawable.
 */
public class RoundCornerImageView extends ProgressImageView {
    private final int mRectRadius;

    private Bitmap mBitmap;
    private Shader mBitmapShader;
    private Paint mBitmapPaint;
    private Matrix mBitmapShaderMatrix;
    private RectF mFillRect;

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerImageView, 0, 0);
        try {
            // Radius comes from rectRadius, in pixels, and is 20 px when unset.
            mRectRadius = a.getDimensionPixelSize(R.styleable.RoundCornerImageView_rectRadius, 20);
        } finally {
            a.recycle();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            setupBitmapPaint(((BitmapDrawable) drawable).getBitmap());
            // The shader takes over bitmap drawables. Passing null here makes ProgressImageView
            // show its progress view, so it is hidden again: the image is there.
            super.setImageDrawable(null);
            hideProgress();
            invalidate();
        } else {
            clearBitmapPaint();
            super.setImageDrawable(drawable);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Skips the superclass, so the ImageView drawable is left as it was. A bitmap hides the
        // progress view; null only clears the rounded image.
        clearBitmapPaint();
        if (bm != null) {
            setupBitmapPaint(bm);
            hideProgress();
        }
        invalidate();
    }

    /**
     * The framework sets resources and URIs without setImageDrawable, so the shader of an earlier
     * bitmap is cleared here, or it would be painted over the new image.
     */
    @Override
    public void setImageResource(int resId) {
        clearBitmapPaint();
        super.setImageResource(resId);
    }

    @Override
    public void setImageURI(Uri uri) {
        clearBitmapPaint();
        super.setImageURI(uri);
    }

    private void clearBitmapPaint() {
        mBitmap = null;
        mBitmapShader = null;
        if (mBitmapPaint != null) {
            mBitmapPaint.setShader(null);
        }
    }

    private void setupBitmapPaint(Bitmap bitmap) {
        ensureBitmapPaintIsCreated();
        mBitmap = bitmap;
        // setShader returns the shader it was given, so mBitmapShader holds the new BitmapShader.
        mBitmapShader = mBitmapPaint.setShader(createBitmapShader(mBitmap));
        // The matrix depends on the current view size. Before layout that size is 0, and
        // onSizeChanged recomputes it.
        mBitmapShader.setLocalMatrix(getBitmapShaderMatrix(bitmap, getWidth(), getHeight()));
        mBitmapPaint.setShader(mBitmapShader);
    }

    private void ensureBitmapPaintIsCreated() {
        if (mBitmapPaint == null) {
            mBitmapPaint = new Paint();
            mBitmapPaint.setAntiAlias(true);
        }
    }

    private Shader createBitmapShader(Bitmap bitmap) {
        return new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    }


    private Matrix getBitmapShaderMatrix(Bitmap bitmap, int viewW, int viewH) {
        if (bitmap == null) {
            return null;
        }
        mBitmapShaderMatrix = BitmapUtil.scaleToFit(
                bitmap,
                viewW - getPaddingLeft() - getPaddingRight(),
                viewH - getPaddingTop() - getPaddingBottom(),
                mBitmapShaderMatrix
        );
        return mBitmapShaderMatrix;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only refits when a bitmap shader is active. Plain drawables are scaled by ImageView.
        if (mBitmapShader != null) {
            mBitmapShader.setLocalMatrix(getBitmapShaderMatrix(mBitmap, getWidth(), getHeight()));
        }
        // The fill rect spans the whole view, including padding.
        mFillRect = new RectF(0, 0, w, h);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        // super draws any non-bitmap drawable. The rounded bitmap is drawn on top only when a
        // shader is set.
        super.onDraw(canvas);
        if (mBitmapShader != null) {
            canvas.drawRoundRect(mFillRect, mRectRadius, mRectRadius, mBitmapPaint);
        }
    }
}

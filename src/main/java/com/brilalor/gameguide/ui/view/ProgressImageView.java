/*
 * ImageView that toggles an optional external progress view. Each image setter shows it when the
 * new image is absent and hides it otherwise. Until setProgressView attaches a view, every toggle
 * does nothing, and hideProgress hides the view whatever the image.
 */
package com.brilalor.gameguide.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ProgressImageView extends ImageView {
    private View mProgressView;

    public ProgressImageView(Context context) {
        super(context);
    }

    public ProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setProgressView(View progressView) {
        mProgressView = progressView;
        // Syncs at once, so a view attached after an image was already set starts hidden.
        setProgressVisible(getDrawable() == null);
    }

    private void setProgressVisible(boolean show) {
        if (mProgressView != null) {
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void hideProgress() {
        if (mProgressView != null) {
            mProgressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        setProgressVisible(bm == null);
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        setProgressVisible(drawable == null);
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        // Resource id 0 means no image, so it counts as empty like a null bitmap, drawable or URI.
        setProgressVisible(resId == 0);
        super.setImageResource(resId);
    }

    @Override
    public void setImageURI(Uri uri) {
        setProgressVisible(uri == null);
        super.setImageURI(uri);
    }
}

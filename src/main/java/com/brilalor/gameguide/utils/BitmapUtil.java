/*
 * Builds a centre-crop matrix: the bitmap is scaled uniformly until it covers the viewport, then
 * shifted so the overflow is split evenly on both sides. A passed matrix is reset and reused.
 */
package com.brilalor.gameguide.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.annotation.NonNull;

public class BitmapUtil {

    /**
     * Calculates the scale factor and translation so that the bitmap fills the specified viewport.
     */
    public static Matrix scaleToFit(@NonNull Bitmap bitmap, int viewW, int viewH, Matrix matrix) {
        if (matrix == null) {
            matrix = new Matrix();
        } else {
            matrix.reset();
        }

        int bitmapW = bitmap.getWidth();
        int bitmapH = bitmap.getHeight();

        float scaleX = (float) viewW / bitmapW;
        float scaleY = (float) viewH / bitmapH;

        // Picks the factor that covers both sides. For a 100x50 bitmap in a 200x200 view: 50*2=100
        // < 200, so scale is scaleY=4, giving 400x200.
        float scale = bitmapH * scaleX < viewH ? scaleY : scaleX;
        matrix.postScale(scale, scale);

        float dx = 0.0F;
        float dy = 0.0F;
        int scaledW = (int) (bitmapW * scale);
        int scaledH = (int) (bitmapH * scale);
        if (scaledW > viewW) {
            // For that 400x200 case, dx = -(400-200)/2 = -100, and dy stays 0.
            dx = -(scaledW - viewW) / 2.0F;
        }
        if (scaledH > viewH) {
            dy = -(scaledH - viewH) / 2.0F;
        }

        matrix.postTranslate(dx, dy);
        return matrix;
    }

}

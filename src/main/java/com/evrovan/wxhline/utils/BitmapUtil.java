/*
 * Turns any bitmap into a circular one whose diameter is its shorter side, drawing it through a
 * shader instead of copying pixels.
 */
package com.evrovan.wxhline.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

// Bitmap processing for avatars and account icons.
public class BitmapUtil {

    /**
     * Crops the centre square of the bitmap to a circle; the corners become transparent.
     */
    public static Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Matrix matrix = new Matrix();
        // Centres the square; e.g. 200 by 100 gives size 100 and a shift of -50, 0, so source
        // columns 50 to 150 fill the circle. Integer division rounds an odd difference toward
        // zero.
        matrix.setTranslate(-(source.getWidth() - size) / 2, -(source.getHeight() - size) / 2);
        // CLAMP only matters outside the source's bounds, which the circle inside the square never
        // reaches.
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        // ARGB_8888 keeps an alpha channel, so the pixels outside the circle stay transparent; the
        // source is left untouched for the caller.
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        float r = size / 2f;
        new Canvas(result).drawCircle(r, r, r, paint);
        return result;
    }
}

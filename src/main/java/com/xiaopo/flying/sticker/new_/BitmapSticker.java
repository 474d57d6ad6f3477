/*
 * Draws a bitmap through the sticker matrix with a paint that carries its alpha and optional tint.
 * Width and height come from the bitmap, so hit tests and placement use its pixel size.
 */
package com.xiaopo.flying.sticker.new_;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * A picture sticker. The tint replaces the colour of every visible pixel (SRC_IN), keeping its
 * transparency.
 */
public class BitmapSticker extends Sticker {
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private String uri;

    public BitmapSticker(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Remembers the uri the picture was loaded from. */
    public void setSourceUri(String uri) {
        this.uri = uri;
    }

    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    public void setTintColor(int color) {
        // SRC_IN keeps each pixel's alpha and takes its colour from the tint; a red tint turns a
        // half-transparent grey pixel into half-transparent red.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    }

    @Override
    protected int width() {
        return bitmap.getWidth();
    }

    @Override
    protected int height() {
        return bitmap.getHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        // The paint's bitmap filtering smooths the picture when the matrix scales it.
        canvas.drawBitmap(bitmap, matrix, paint);
    }
}

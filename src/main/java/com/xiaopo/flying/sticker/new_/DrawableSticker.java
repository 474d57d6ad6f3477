/*
 * Wraps a drawable as a sticker whose size is the drawable's intrinsic size, drawn through the
 * sticker matrix.
 */
package com.xiaopo.flying.sticker.new_;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * A sticker showing a drawable at its intrinsic size.
 */
public class DrawableSticker extends Sticker {
    private final Drawable drawable;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
        // Bounds are set once, here. width() and height() read the drawable, so the field must be
        // assigned first.
        drawable.setBounds(0, 0, width(), height());
    }

    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    protected int width() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    protected int height() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // Save and restore keep this sticker's matrix from affecting whatever is drawn after it.
        canvas.concat(matrix);
        drawable.draw(canvas);
        canvas.restore();
    }
}

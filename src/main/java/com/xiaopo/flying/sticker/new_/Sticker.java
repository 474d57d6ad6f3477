/*
 * Base for stickers. Subclasses give the content size and draw the content, and the shared matrix
 * places it. Hit tests and the view's dragging go through mappedBounds and translate.
 */
package com.xiaopo.flying.sticker.new_;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * A sticker: content of width() x height() placed on the sticker view by its matrix.
 */
public abstract class Sticker {
    protected final Matrix matrix = new Matrix();

    protected abstract int width();

    protected abstract int height();

    /** Draws the content through the matrix. */
    public abstract void draw(Canvas canvas);

    /** The content bounds mapped through the matrix, in view coordinates. */
    public RectF mappedBounds() {
        RectF bounds = new RectF(0, 0, width(), height());
        // mapRect gives the axis-aligned box around the mapped corners, so for a rotated sticker
        // the box is larger than the content.
        matrix.mapRect(bounds);
        return bounds;
    }

    public boolean contains(float x, float y) {
        return mappedBounds().contains(x, y);
    }

    public void translate(float dx, float dy) {
        // postTranslate moves in view pixels, after any scale or rotation already in the matrix.
        matrix.postTranslate(dx, dy);
    }
}

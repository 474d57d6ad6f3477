/*
 * Keeps the text, its style and a drawable whose intrinsic size fixes the sticker's bounds. The
 * setters only store values, and draw builds a StaticLayout from them on every call. Drawing goes
 * through the sticker matrix and fits the layout into the drawable's bounds. It paints an optional
 * stroke pass and then the fill, both with the sticker's alpha. Until both text and drawable are
 * set nothing is drawn, and the size is zero until a drawable is set.
 */
package com.xiaopo.flying.sticker.new_;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * A text sticker. Its drawable gives the bounds; the text is drawn centred in them, shrunk when it
 * is larger, with an optional stroke pass under the fill.
 */
public class TextSticker extends Sticker {
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String text;
    private Drawable drawable;
    private Typeface typeface;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private int alpha = 255;
    /**
     * Starts at the paint's default text size, in pixels.
     */
    private float textSize = paint.getTextSize();
    private int textColor = Color.BLACK;
    private boolean stroke = false;
    private float strokeWidth = 0f;
    private int strokeColor = Color.BLACK;

    public TextSticker(Context context) {
        // Nothing to take from the context: sizes are set in pixels by setTextSize and setDrawable.
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        // Bounds start at the origin with the intrinsic size, the same box that width() and
        // height() report.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public Layout.Alignment getAlignment() {
        return alignment;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setStrokeEnabled(boolean stroke) {
        this.stroke = stroke;
    }

    public boolean isStrokeEnabled() {
        return stroke;
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    /** Takes "#RRGGBB". */
    public void setStrokeColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot read.
        strokeColor = Color.parseColor(color);
    }

    @Override
    protected int width() {
        // With no drawable the size is 0, so the mapped bounds are empty and contains never
        // reports a hit.
        return drawable == null ? 0 : drawable.getIntrinsicWidth();
    }

    @Override
    protected int height() {
        return drawable == null ? 0 : drawable.getIntrinsicHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawable == null || text == null) return;
        canvas.save();
        canvas.concat(matrix);
        // The drawable is drawn first, under the text.
        drawable.draw(canvas);
        paint.setTextSize(textSize);
        paint.setTypeface(typeface);
        paint.setStrokeWidth(strokeWidth);
        // The layout is as wide as its widest line, so the alignment only shifts shorter lines
        // inside it.
        int layoutWidth = Math.max(1, (int) Math.ceil(StaticLayout.getDesiredWidth(text, paint)));
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, layoutWidth).setAlignment(alignment).build();
        // Text larger than the bounds is scaled down to fit them, then centred.
        Rect bounds = drawable.getBounds();
        // Example: bounds of 200 x 100 and a 400 x 80 layout give a scale of min(1, 0.5, 1.25) =
        // 0.5. Text that already fits keeps a scale of 1.
        float scale = Math.min(1f, Math.min(bounds.width() / (float) layoutWidth, bounds.height() / (float) layout.getHeight()));
        // Continuing the example, the scaled layout is 200 x 40, so its top left lands at (0, 30)
        // within the bounds.
        canvas.translate(bounds.exactCenterX() - layoutWidth * scale / 2f, bounds.exactCenterY() - layout.getHeight() * scale / 2f);
        canvas.scale(scale, scale);
        if (stroke && strokeWidth > 0) {
            // The stroke pass comes first, so the fill covers the inner half of the stroke.
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(strokeColor);
            // setColor also replaces the alpha, so in both passes the alpha is set after the
            // colour.
            paint.setAlpha(alpha);
            layout.draw(canvas);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setAlpha(alpha);
        layout.draw(canvas);
        // Restores the canvas, undoing the matrix, the translation and the scale before the next
        // sticker draws.
        canvas.restore();
    }
}

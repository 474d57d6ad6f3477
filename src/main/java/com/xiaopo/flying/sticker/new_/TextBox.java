/*
 * Measures text with a paint set up for that size and typeface, then returns an empty, transparent
 * drawable of the measured size. A text sticker can take it as its bounds through setDrawable.
 */
package com.xiaopo.flying.sticker.new_;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.text.StaticLayout;
import android.text.TextPaint;

public class TextBox {

    /**
     * Returns a transparent drawable whose intrinsic size fits the text at that size (in sp, as
     * the editor sets the sticker's text size) and typeface. The alignment moves lines inside the
     * box but does not change its size.
     */
    public static Drawable fittingDrawable(String text, float size, Typeface typeface, String align) {
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setTextSize(size * Resources.getSystem().getDisplayMetrics().scaledDensity);
        paint.setTypeface(typeface);
        // The widest line sets the width. The minimum of 1 keeps the layout width positive for
        // empty text.
        int width = Math.max(1, (int) Math.ceil(StaticLayout.getDesiredWidth(text, paint)));
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width).build();
        ShapeDrawable drawable = new ShapeDrawable();
        // Colour 0 is fully transparent, so drawing the box shows nothing.
        drawable.getPaint().setColor(0);
        drawable.setIntrinsicWidth(width);
        // The height covers every line of the layout at that width, so multi-line text gets a
        // taller box.
        drawable.setIntrinsicHeight(layout.getHeight());
        return drawable;
    }
}

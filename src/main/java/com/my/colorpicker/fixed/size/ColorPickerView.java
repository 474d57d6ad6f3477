/*
 * Draws a hue-by-shade colour field with two gradients and converts touch positions back to
 * colours using the same geometry. onSizeChanged builds the shaders for the current size, and
 * onDraw paints the hue layer first with the shade layer over it. Touch down and move events call
 * colorAt and pass the result to the listener, if one is set.
 */
package com.my.colorpicker.fixed.size;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour spectrum: hue from 0 to 360 along x; along y white at the top, the full hue in the
 * middle and black at the bottom. Touching it reports the colour under the finger.
 */
public class ColorPickerView extends View {
    private final Paint huePaint = new Paint();
    private final Paint shadePaint = new Paint();
    private OnColorChangedListener listener;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Seven stops run from hue 0 to 360 in steps of 60, so both ends are red.
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
        }
        huePaint.setShader(new LinearGradient(0, 0, w, 0, hues, null, Shader.TileMode.CLAMP));
        // Two stops meet at 0.5. The top half fades from white to transparent and the bottom half
        // from transparent to black, leaving the pure hue on the middle line.
        shadePaint.setShader(new LinearGradient(0, 0, 0, h, new int[]{Color.WHITE, 0x00FFFFFF, 0x00000000, Color.BLACK}, new float[]{0f, 0.5f, 0.5f, 1f}, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), huePaint);
        canvas.drawRect(0, 0, getWidth(), getHeight(), shadePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Keeps the bottom sheet holding the picker from taking the drag.
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
            if (listener != null) listener.onColorChanged(colorAt(event.getX(), event.getY()));
        }
        // Always true, so the view keeps receiving the move events of a gesture it started.
        return true;
    }

    /** The colour drawn at (x, y), computed from the same layout as onDraw. */
    private int colorAt(float x, float y) {
        // Clamped to 0..1 so that drags past the edges keep the edge colour. Math.max(1, ...)
        // avoids dividing by zero before layout.
        float fx = Math.max(0f, Math.min(1f, x / Math.max(1, getWidth())));
        float fy = Math.max(0f, Math.min(1f, y / Math.max(1, getHeight())));
        // Upper half: saturation rises from 0 to 1. Lower half: value falls from 1 to 0.
        float saturation = Math.min(1f, fy * 2f);
        // Example: fy = 0.25 gives saturation 0.5 and value 1, a pale tint; fy = 0.75 gives
        // saturation 1 and value 0.5, a dark shade.
        float value = Math.min(1f, (1f - fy) * 2f);
        // The modulo maps fx = 1 to hue 0, the same red the gradient ends on.
        return Color.HSVToColor(new float[]{fx * 360f % 360f, saturation, value});
    }

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }
}

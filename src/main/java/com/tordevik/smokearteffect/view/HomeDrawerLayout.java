/*
 * Paints a strip of the home background colour across the bottom of the panel, over whatever the
 * children drew there. The strip is as tall as the inset last passed to setVisibleBottomInset.
 */
package com.tordevik.smokearteffect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tordevik.smokearteffect.R;

/**
 * The home screen's drawer panel. Its children stop above the navigation bar; the panel fills the
 * strip under them, the visible bottom inset, with the screen's background colour.
 */
public class HomeDrawerLayout extends FrameLayout {
    private final Paint insetPaint = new Paint();
    private int visibleBottomInset;

    public HomeDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        insetPaint.setColor(context.getColor(R.color.home_background));
        setWillNotDraw(false);
    }

    public void setVisibleBottomInset(int inset) {
        // Redraws only when the inset changes. An inset of 0 gives an empty rectangle, so nothing
        // is painted.
        if (visibleBottomInset != inset) {
            visibleBottomInset = inset;
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after super.dispatchDraw so that the strip lies on top of the children.
        canvas.drawRect(0, getHeight() - visibleBottomInset, getWidth(), getHeight(), insetPaint);
    }
}

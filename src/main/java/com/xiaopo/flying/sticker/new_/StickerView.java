/*
 * Holds an ordered list of stickers plus one current sticker, and draws them under a tinted
 * overlay bitmap. A touch down on a sticker picks the topmost hit, makes it current and notifies
 * the listener, with an extra double-tap report for two quick downs on the same sticker. Every
 * down, move and up that reaches the view is also passed to the touch handler.
 * handleCurrentStickerMotion moves the current sticker by the offset from the last recorded touch
 * point. It skips the move when the view is locked and keeps the sticker inside the view when
 * constrained.
 */
package com.xiaopo.flying.sticker.new_;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws its stickers in order, then the overlay bitmap stretched over the whole view and tinted
 * with the overlay colour. Touching a sticker selects it and drags it.
 */
public class StickerView extends FrameLayout {
    private final List<Sticker> stickers = new ArrayList<>();
    private final StickerOperationTouchHandler touchHandler = new StickerOperationTouchHandler();
    private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * The sticker that drags and that getCurrentSticker reports. It is null after
     * removeAllStickers and before any sticker is added or touched.
     */
    private Sticker currentSticker;
    private Bitmap overlayBitmap;
    private int overlayColor = Color.WHITE;
    /** When true, touches select stickers but do not move them. */
    private boolean locked;
    /** When true, a moved sticker is kept inside the view. */
    private boolean constrained;
    private StickerEventListener listener;
    /**
     * The last touch point, set on a sticker down and after each motion step;
     * handleCurrentStickerMotion measures its offset from here.
     */
    private float lastX, lastY;
    private Sticker lastDownSticker;
    /**
     * Together with lastDownSticker, records the previous down so that a second quick down on the
     * same sticker counts as a double tap.
     */
    private long lastDownTime;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setOnStickerOperationListener(StickerEventListener listener) {
        this.listener = listener;
    }

    public StickerEventListener getOnStickerOperationListener() {
        return listener;
    }

    /** Adds the sticker centred in the view and makes it current. */
    public void addSticker(Sticker sticker) {
        RectF bounds = sticker.mappedBounds();
        // Example: in a 1000 x 800 view, a 200 x 100 sticker at the origin has its centre at (100,
        // 50) and is moved by (400, 350). Before layout the view size is 0, so the sticker is
        // centred on the origin.
        sticker.translate(getWidth() / 2f - bounds.centerX(), getHeight() / 2f - bounds.centerY());
        stickers.add(sticker);
        currentSticker = sticker;
        if (listener != null) listener.onStickerAdded(sticker);
        invalidate();
    }

    /** Removes all stickers, reporting each one. */
    public void removeAllStickers() {
        for (Sticker sticker : stickers) {
            // Each sticker is reported before the list is cleared, so listeners can still look it
            // up.
            if (listener != null) listener.onStickerDeleted(sticker);
        }
        stickers.clear();
        currentSticker = null;
        invalidate();
    }

    /** Resets the overlay colour to the default white. */
    public void resetOverlayColor() {
        overlayColor = Color.WHITE;
        invalidate();
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    public void setCurrentSticker(Sticker sticker) {
        currentSticker = sticker;
        invalidate();
    }

    public void setOverlayBitmap(Bitmap bitmap) {
        overlayBitmap = bitmap;
        invalidate();
    }

    public void setOverlayColor(int color) {
        overlayColor = color;
        invalidate();
    }

    /** Moves the current sticker by the finger's movement since the last point. */
    public void handleCurrentStickerMotion(MotionEvent event) {
        float dx = event.getX() - lastX;
        float dy = event.getY() - lastY;
        lastX = event.getX();
        lastY = event.getY();
        // The point is updated before the lock check, so unlocking later does not make the sticker
        // jump by the movement made while locked.
        if (locked || currentSticker == null) return;
        currentSticker.translate(dx, dy);
        if (constrained) {
            RectF b = currentSticker.mappedBounds();
            // Pushes the box back inside the view. In a 1000-wide view, a left edge at -30 moves
            // it right by 30, and a right edge at 1050 moves it left by 50.
            currentSticker.translate(Math.max(0, -b.left) - Math.max(0, b.right - getWidth()), Math.max(0, -b.top) - Math.max(0, b.bottom - getHeight()));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // List order is drawing order, so stickers added later appear on top.
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (overlayBitmap != null) {
            // MULTIPLY scales the overlay's colours by the overlay colour, so the default white
            // leaves the bitmap unchanged.
            overlayPaint.setColorFilter(new PorterDuffColorFilter(overlayColor, PorterDuff.Mode.MULTIPLY));
            // A null source rectangle takes the whole bitmap, stretched to the view's current
            // size.
            canvas.drawBitmap(overlayBitmap, null, new RectF(0, 0, getWidth(), getHeight()), overlayPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Sticker touched = null;
                // Searches from the end so that the sticker drawn on top wins the touch.
                for (int i = stickers.size() - 1; i >= 0 && touched == null; i--) {
                    if (stickers.get(i).contains(event.getX(), event.getY())) touched = stickers.get(i);
                }
                // A touch on no sticker is left to the parent.
                if (touched == null) return false;
                currentSticker = touched;
                lastX = event.getX();
                lastY = event.getY();
                if (listener != null) {
                    listener.onStickerTouchedDown(touched);
                    // Compares with the previous down before the fields below overwrite it. The
                    // double tap is reported after the touched-down call.
                    if (touched == lastDownSticker && event.getEventTime() - lastDownTime <= ViewConfiguration.getDoubleTapTimeout()) {
                        listener.onStickerDoubleTapped(touched);
                    }
                }
                lastDownSticker = touched;
                lastDownTime = event.getEventTime();
                touchHandler.onActionDown(this, event);
                break;
            case MotionEvent.ACTION_MOVE:
                touchHandler.onActionMove(this, event);
                break;
            case MotionEvent.ACTION_UP:
                touchHandler.onActionUp(this, event);
                break;
        }
        invalidate();
        return true;
    }

    public interface StickerEventListener {
        /** A sticker was removed. */
        void onStickerDeleted(Sticker sticker);

        /** A sticker was double tapped. */
        void onStickerDoubleTapped(Sticker sticker);

        /** A sticker was touched. */
        void onStickerTouchedDown(Sticker sticker);

        /** A sticker was added. */
        void onStickerAdded(Sticker sticker);

        /**
         * A no-op default, so listeners need not implement it.
         */
        default void onStickerGestureFinished(Sticker sticker) {
        }
    }
}

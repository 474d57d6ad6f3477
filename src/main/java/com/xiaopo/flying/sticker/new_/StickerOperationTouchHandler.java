/*
 * Routes gesture callbacks to a StickerView: each move goes to handleCurrentStickerMotion, and
 * lifting the finger reports the current sticker to any registered operation listener.
 */
package com.xiaopo.flying.sticker.new_;

import android.view.MotionEvent;

import stickergesture.StickerGestureListener;

public class StickerOperationTouchHandler implements StickerGestureListener {
    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        // Skipped when no listener is set.
        if (stickerView.getOnStickerOperationListener() != null) {
            stickerView.getOnStickerOperationListener().onStickerGestureFinished(stickerView.getCurrentSticker());
        }
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        stickerView.handleCurrentStickerMotion(event);
    }
}

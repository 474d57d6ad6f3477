/*
 * Lets a listener follow the three touch phases on a StickerView: down, each move, and up, each
 * given the view and its event.
 */
package stickergesture;

import android.view.MotionEvent;

import com.xiaopo.flying.sticker.new_.StickerView;

public interface StickerGestureListener {
    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);
}

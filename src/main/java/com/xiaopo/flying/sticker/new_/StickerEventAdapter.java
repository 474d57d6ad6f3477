/*
 * Declares itself a StickerView.StickerEventListener but adds no members of its own.
 */
package com.xiaopo.flying.sticker.new_;

public abstract class StickerEventAdapter implements StickerView.StickerEventListener {
}

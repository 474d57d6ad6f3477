/*
 * Lists the text sticker pictures with no fixed tile and passes the tapped position to the
 * listener.
 */
package adapters;

import android.content.Context;

/** Item i shows texts/text_%05d.png of i + 1. */
public class TextStickerAdapter extends AssetStripAdapter {
    private final TextStickerListener listener;

    public TextStickerAdapter(Context context, TextStickerListener listener) {
        // The regex counts only five-digit names, the width %05d writes. The null label leaves
        // position 0 to the first picture.
        super(context, "texts", "text_\\d{5}\\.png", "texts/text_%05d.png", null);
        this.listener = listener;
    }

    @Override
    protected void onItemClick(int position) {
        listener.onTextSelected(position);
    }

    public interface TextStickerListener {
        void onTextSelected(int index);
    }
}

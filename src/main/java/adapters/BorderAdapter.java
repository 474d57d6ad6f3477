/*
 * Lists the border assets after a tile labelled with the editor's "none" string, and passes the
 * tapped position, 0 for that tile, to the listener.
 */
package adapters;

import android.content.Context;

import com.tordevik.smokearteffect.R;

/** Item 0 removes the border; item i shows border/border_%d.png of i + 1. */
public class BorderAdapter extends AssetStripAdapter {
    private final BorderListener listener;

    public BorderAdapter(Context context, BorderListener listener) {
        // The pattern accepts any number of digits, matching the unpadded %d format.
        super(context, "border", "border_\\d+\\.png", "border/border_%d.png", context.getString(R.string.editor_none));
        this.listener = listener;
    }

    @Override
    protected void onItemClick(int position) {
        listener.onBorderSelected(position);
    }

    public interface BorderListener {
        void onBorderSelected(int index);
    }
}

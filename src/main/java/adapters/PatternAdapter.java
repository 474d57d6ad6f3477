/*
 * Lists the pattern assets after a tile labelled with the editor's "keep" string, and passes the
 * tapped position, 0 meaning that tile, to the listener.
 */
package adapters;

import android.content.Context;

import com.tordevik.smokearteffect.R;

/** Item 0 keeps the current image; item i shows pattern/pattern_%05d.png of i + 1. */
public class PatternAdapter extends AssetStripAdapter {
    private final PatternListener listener;

    public PatternAdapter(Context context, PatternListener listener) {
        // The five-digit pattern matches the %05d path format.
        super(context, "pattern", "pattern_\\d{5}\\.png", "pattern/pattern_%05d.png", context.getString(R.string.editor_keep));
        this.listener = listener;
    }

    @Override
    protected void onItemClick(int position) {
        listener.onPatternSelected(position);
    }

    public interface PatternListener {
        void onPatternSelected(int index);
    }
}

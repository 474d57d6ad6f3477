/*
 * Lists the background assets after a black tile with an empty label, and passes the tapped
 * position, 0 for the black tile, to the listener.
 */
package adapters;

import android.content.Context;

/** Item 0 is plain black; item i shows frames/background_%05d.png of i + 1. */
public class BackgroundAdapter extends AssetStripAdapter {
    private final BackgroundListener listener;

    public BackgroundAdapter(Context context, BackgroundListener listener) {
        // The regex counts only names with exactly five digits, the width the %05d format
        // produces.
        super(context, "frames", "background_\\d{5}\\.png", "frames/background_%05d.png", "");
        this.listener = listener;
    }

    @Override
    protected void onItemClick(int position) {
        listener.onBackgroundSelected(position);
    }

    public interface BackgroundListener {
        void onBackgroundSelected(int index);
    }
}

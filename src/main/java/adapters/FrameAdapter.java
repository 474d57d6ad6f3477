/*
 * Lists the over-background frame assets with no fixed tile, so the tapped position is the file
 * number minus one.
 */
package adapters;

import android.content.Context;

/** Item i shows frames/over_background_%05d.png of i + 1. */
public class FrameAdapter extends AssetStripAdapter {
    private final FrameListener listener;

    public FrameAdapter(Context context, FrameListener listener) {
        // A null fixed label means there is no extra tile at position 0.
        super(context, "frames", "over_background_\\d{5}\\.png", "frames/over_background_%05d.png", null);
        this.listener = listener;
    }

    @Override
    protected void onItemClick(int position) {
        listener.onFrameSelected(position);
    }

    public interface FrameListener {
        void onFrameSelected(int index);
    }
}

/*
 * Shows the text colour choices as tiles, a rainbow gradient tile first and then the overlay
 * palette shifted by one. A tap is reported as its position and a hex colour.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;

/**
 * The text colours: item 0 is the custom colour action (a rainbow tile), then the overlay palette.
 * Item 0 reports an empty colour string; the listener opens its colour picker for it.
 */
public class ColorPaletteAdapter extends TileAdapter {
    /**
     * Holds more than one colour, so setTileColors draws it as a left-to-right gradient.
     */
    private static final int[] RAINBOW = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA};

    private final ColorPaletteListener listener;

    public ColorPaletteAdapter(Context context, ColorPaletteListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return 1 + ColorAdapter.PALETTE.length;
    }

    @Override
    protected void bind(TileHolder holder, int position) {
        if (position == 0) {
            setTileColors(holder, RAINBOW);
            holder.label.setText("+");
        } else {
            // Position 1 shows palette entry 0; every palette index here is position - 1.
            setTileColors(holder, ColorAdapter.PALETTE[position - 1]);
        }
    }

    @Override
    protected void onItemClick(int position) {
        listener.onTextColorSelected(position, position == 0 ? "" : ColorAdapter.toHex(ColorAdapter.PALETTE[position - 1]));
    }

    public interface ColorPaletteListener {
        void onTextColorSelected(int index, String color);
    }
}

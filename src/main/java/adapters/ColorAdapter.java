/*
 * Shows the overlay palette as coloured tiles and reports a tap as the position plus the colour as
 * a hex string. ColorPaletteAdapter reuses the same palette and hex conversion.
 */
package adapters;

import android.content.Context;

import java.util.Locale;

/** The overlay colours: white, red, cyan, magenta, yellow, orange, green, blue and black. */
public class ColorAdapter extends TileAdapter {
    /**
     * Fully opaque ARGB values, package-visible so that the text colour strip shows the same
     * colours.
     */
    static final int[] PALETTE = {
            0xffffffff, 0xfff3271c, 0xff27eefc, 0xfff527fc, 0xffe0fc27,
            0xfffc8e27, 0xff27fc76, 0xff2778fc, 0xff000000
    };

    private final ColorListener listener;

    public ColorAdapter(Context context, ColorListener listener) {
        this.listener = listener;
    }

    /** The colour as "#RRGGBB", the form Color.parseColor reads. */
    static String toHex(int color) {
        // Masking drops the alpha byte, and %06X pads to six digits, so 0xff000000 becomes
        // "#000000" and 0xfff3271c becomes "#F3271C".
        return String.format(Locale.ENGLISH, "#%06X", color & 0xffffff);
    }

    @Override
    public int getItemCount() {
        return PALETTE.length;
    }

    @Override
    protected void bind(TileHolder holder, int position) {
        setTileColors(holder, PALETTE[position]);
    }

    @Override
    protected void onItemClick(int position) {
        listener.onOverlayColorSelected(position, toHex(PALETTE[position]));
    }

    public interface ColorListener {
        void onOverlayColorSelected(int index, String color);
    }
}

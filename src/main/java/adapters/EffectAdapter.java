/*
 * Shows the crop ratio choices as labelled tiles. On a tap it sends the listener the ratio's width
 * and height as an ImageSize, together with the position, which tells original and screen apart
 * from the real 1:1 row.
 */
package adapters;

import android.content.Context;

import com.tordevik.smokearteffect.R;

import helpers.ImageSize;

/**
 * The crop ratios: original, screen, then 1:1, 4:3, 3:4, 5:4, 4:5, 3:2, 2:3, 16:9 and 9:16. Each
 * row is a label and the ratio's width and height; original and screen carry 1:1, which the
 * listener does not use for them.
 */
public class EffectAdapter extends TileAdapter {
    /**
     * Column 0 is a string resource id, and columns 1 and 2 are the ratio's width and height. Row
     * order sets the positions that are reported.
     */
    private static final int[][] RATIOS = {
            {R.string.original, 1, 1}, {R.string.wallpaper, 1, 1},
            {R.string.editor_crop_1_1, 1, 1}, {R.string.editor_crop_4_3, 4, 3},
            {R.string.editor_crop_3_4, 3, 4}, {R.string.editor_crop_5_4, 5, 4},
            {R.string.editor_crop_4_5, 4, 5}, {R.string.editor_crop_3_2, 3, 2},
            {R.string.editor_crop_2_3, 2, 3}, {R.string.editor_crop_16_9, 16, 9},
            {R.string.editor_crop_9_16, 9, 16}
    };

    private final EffectListener listener;

    public EffectAdapter(Context context, EffectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return RATIOS.length;
    }

    @Override
    protected void bind(TileHolder holder, int position) {
        holder.label.setText(RATIOS[position][0]);
    }

    @Override
    protected void onItemClick(int position) {
        // Position 3, for example, sends ImageSize(4, 3) and index 3.
        listener.onRatioSelected(new ImageSize(RATIOS[position][1], RATIOS[position][2]), position);
    }

    public interface EffectListener {
        void onRatioSelected(ImageSize ratio, int index);
    }
}

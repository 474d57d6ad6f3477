/*
 * Base for the editor's option strips. It builds every tile in code and resets a recycled tile to
 * a plain state, then lets the subclass fill it through bind. Clicks become onItemClick with the
 * tile's current position. Subclasses also share its helpers for tile colours and for reading
 * asset folder listings.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordevik.smokearteffect.R;

import java.io.IOException;
import java.util.Arrays;

import utils.AppUtils;

/**
 * A horizontal strip of square tiles built in code. Each tile has an image and a label over a
 * rounded background; a click reports the item's position to onItemClick.
 */
public abstract class TileAdapter extends RecyclerView.Adapter<TileAdapter.TileHolder> {

    /** Fills a tile that comes in with no image, no label and the plain background. */
    protected abstract void bind(TileHolder holder, int position);

    /**
     * Called only with a position the adapter currently holds; clicks on tiles without one are
     * dropped.
     */
    protected abstract void onItemClick(int position);

    @NonNull
    @Override
    public TileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Tiles are 64dp squares. Image and label both take the full tile, so the centred label
        // sits over the picture.
        int size = Math.round(AppUtils.dpToPx(64, context));
        FrameLayout tile = new FrameLayout(context);
        tile.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        // Clips the image to the outline of the rounded background that setTileColors sets.
        tile.setClipToOutline(true);

        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        tile.addView(image, new FrameLayout.LayoutParams(size, size));

        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.WHITE);
        label.setTextSize(13f);
        tile.addView(label, new FrameLayout.LayoutParams(size, size));

        TileHolder holder = new TileHolder(tile, image, label);
        tile.setOnClickListener(v -> {
            // The position is read at click time rather than captured at bind, since a holder is
            // reused for other items. NO_POSITION means the item is no longer bound to this
            // adapter.
            int position = holder.getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                onItemClick(position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull TileHolder holder, int position) {
        // Recycled tiles may still show another item's picture, label, font or colour.
        holder.image.setImageDrawable(null);
        holder.label.setText(null);
        holder.label.setTypeface(null);
        // The default background is set before bind, which may replace it with its own colours.
        setTileColors(holder, holder.itemView.getContext().getColor(R.color.editor_control_background));
        bind(holder, position);
    }

    /** One colour fills the tile; more colours make a left-to-right gradient. */
    protected static void setTileColors(TileHolder holder, int... colors) {
        GradientDrawable background = new GradientDrawable();
        // A gradient needs at least two colours, so a single colour goes through setColor instead.
        if (colors.length == 1) {
            background.setColor(colors[0]);
        } else {
            background.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            background.setColors(colors);
        }
        // The corner radius is 8dp rounded to whole pixels. Each call makes a new drawable, so
        // tiles never share one.
        background.setCornerRadius(Math.round(AppUtils.dpToPx(8, holder.itemView.getContext())));
        holder.itemView.setBackground(background);
    }

    /** The names in an assets folder, sorted ignoring case; none if the listing fails. */
    protected static String[] listAssets(Context context, String folder) {
        try {
            String[] names = context.getAssets().list(folder);
            if (names != null) {
                // Sorting makes positions independent of the order in which the asset manager
                // lists names.
                Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);
                return names;
            }
        } catch (IOException ignored) {
        }
        // An IOException and a null listing both end here, giving an empty strip.
        return new String[0];
    }

    protected static int countAssets(Context context, String folder, String regex) {
        int count = 0;
        for (String name : listAssets(context, folder)) {
            // String.matches needs the whole name to match, so names with an extra prefix or
            // suffix are not counted.
            if (name.matches(regex)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Keeps direct references to the image and label, so bind needs no view lookups.
     */
    public static final class TileHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView label;

        TileHolder(@NonNull FrameLayout itemView, ImageView image, TextView label) {
            super(itemView);
            this.image = image;
            this.label = label;
        }
    }
}

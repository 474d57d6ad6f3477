/*
 * Offers 71 items: position 0 is a "none" item showing a badge with icon and label, and positions
 * 1 to 70 show effect thumbnails loaded through ImageLoader. Each effect number maps to two asset
 * paths, one for its thumbnail and one for the full effect image sent to EffectListener, and both
 * switch to a second asset family after effect 31. Clicks, selectEffectUri and clearSelection all
 * go through updateSelection, so selectedPosition has one writer and only the old and new items
 * are rebound.
 */
package app.editor.options;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tordevik.smokearteffect.ApplicationClass;
import com.tordevik.smokearteffect.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Locale;

public final class EffectAdapter
        extends RecyclerView.Adapter<EffectAdapter.EffectViewHolder> {

    public interface EffectListener {

        void onNoneSelected();

        /**
         * Receives the full-size asset URI built by effectUri, not the thumbnail URI.
         */
        void onEffectSelected(String uri);
    }

    private final EffectListener listener;

    /**
     * Position drawn as selected; 0 is the "none" item and 1..70 equal effect numbers.
     */
    private int selectedPosition = 0;

    public EffectAdapter(EffectListener listener) {
        this.listener = listener;
    }

    public int getSelectedPosition() {

        return selectedPosition;
    }

    @Override
    public int getItemCount() {

        // One "none" item plus effects 1 to 70; this has to match the 1..70 range that effectUri
        // and thumbnailUri accept.
        return 71;
    }

    @Override
    public void onBindViewHolder(
            @NonNull EffectViewHolder holder,
            int position
    ) {

        boolean customItem = position == 0;

        boolean selected = position == selectedPosition;

        holder.itemView.setBackgroundResource(
                selected
                        ? R.drawable.editor_option_selected_background
                        : R.drawable.editor_option_normal_background
        );

        holder.itemView.setSelected(selected);

        if (customItem) {

            // A recycled holder may still have a thumbnail load running; cancelling it keeps a
            // late image from landing on the "none" item.
            ImageLoader.getInstance().cancelDisplayTask(holder.thumbnailView);

            holder.thumbnailView.setImageDrawable(null);

            holder.thumbnailView.setVisibility(View.GONE);

            holder.specialBadgeView.setVisibility(View.VISIBLE);

            int contentColor =
                    ContextCompat.getColor(
                            holder.itemView.getContext(),
                            selected
                                    ? android.R.color.white
                                    : R.color.editor_muted
                    );

            holder.iconView.setImageTintList(
                    ColorStateList.valueOf(contentColor)
            );

            holder.labelView.setTextColor(contentColor);

            holder.itemView.setContentDescription(
                    holder.labelView.getText()
            );
        } else {

            holder.specialBadgeView.setVisibility(View.GONE);

            holder.thumbnailView.setVisibility(View.VISIBLE);

            // The description is formatted with the position, which is the effect number.
            holder.itemView.setContentDescription(
                    holder.itemView.getContext().getString(
                            R.string.editor_effect_style,
                            position
                    )
            );

            // Loads asynchronously with the options from ApplicationClass.getDefaultOptions;
            // position 0 never reaches here, so thumbnailUri only sees 1..70.
            ImageLoader.getInstance().displayImage(
                    thumbnailUri(position),
                    holder.thumbnailView,
                    ApplicationClass.getDefaultOptions()
            );
        }

        holder.itemView.setOnClickListener(v ->
                onItemClick(holder, v)
        );
    }

    @NonNull
    @Override
    public EffectViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent,
            int viewType
    ) {

        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_editor_effect,
                parent,
                false
        );

        return new EffectViewHolder(view);
    }

    public void selectEffectUri(String uri) {
        // Linear search of all 70 full-size URIs; a null or unmatched URI falls back to the "none"
        // item.
        for (int effect = 1; effect <= 70; effect++) {
            if (effectUri(effect).equals(uri)) {
                updateSelection(effect);
                return;
            }
        }

        clearSelection();
    }

    public void clearSelection() {

        updateSelection(0);
    }

    private void onItemClick(
            EffectViewHolder holder,
            View view
    ) {

        int position = holder.getBindingAdapterPosition();

        if (position == RecyclerView.NO_POSITION) {

            return;
        }

        // The selection is updated first; a repeat tap skips the rebind inside updateSelection but
        // still calls the listener.
        updateSelection(position);

        if (position == 0) {

            listener.onNoneSelected();

            return;
        }

        listener.onEffectSelected(effectUri(position));
    }

    /**
     * Callers pass positions in 0..70: clicks, selectEffectUri and clearSelection all stay within
     * that range.
     */
    private void updateSelection(int newSelectedPosition) {

        if (newSelectedPosition == selectedPosition) {

            return;
        }

        int oldSelectedPosition = selectedPosition;

        selectedPosition = newSelectedPosition;

        notifyItemChanged(oldSelectedPosition);

        notifyItemChanged(selectedPosition);
    }

    // Effects 1..31 use the "new" assets, the rest are numbered from 1 again
    private static String thumbnailUri(int position) {

        // Matches the range of effectUri, so an out-of-range position throws instead of producing
        // a path.
        if (position < 1 || position > 70) {

            throw new IllegalArgumentException(
                    "Invalid effect number: " + position
            );
        }

        if (position <= 31) {

            return String.format(
                    Locale.US,
                    "assets://frames/thumb_effect_new_%05d.webp",
                    position
            );
        }

        // The second family restarts at 1: effect 32 uses thumb_effect_00001.webp and effect 70
        // uses thumb_effect_00039.webp.
        return String.format(
                Locale.US,
                "assets://frames/thumb_effect_%05d.webp",
                position - 31
        );
    }

    /**
     * %05d pads to five digits, so effect 7 gives effect_new_00007.webp and effect 40 gives
     * over_background_00009.webp.
     */
    public static String effectUri(int effectNumber) {
        if (effectNumber < 1 || effectNumber > 70) {
            throw new IllegalArgumentException("Invalid effect number: " + effectNumber);
        }

        if (effectNumber <= 31) {
            return String.format(Locale.US, "assets://frames/effect_new_%05d.webp", effectNumber);
        }
        return String.format(Locale.US, "assets://frames/over_background_%05d.webp", effectNumber - 31);
    }

    static final class EffectViewHolder extends RecyclerView.ViewHolder {

        final AppCompatImageView thumbnailView;
        final View specialBadgeView;
        final AppCompatImageView iconView;
        final AppCompatTextView labelView;

        EffectViewHolder(@NonNull View itemView) {
            super(itemView);

            thumbnailView = itemView.findViewById(R.id.editor_effect_thumbnail);
            specialBadgeView = itemView.findViewById(R.id.editor_effect_special);
            iconView = itemView.findViewById(R.id.editor_effect_icon);
            labelView = itemView.findViewById(R.id.editor_effect_label);
        }
    }
}

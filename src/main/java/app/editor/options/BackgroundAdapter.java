/*
 * Shows a fixed strip of 72 tiles and turns tile positions into asset URIs for full-size
 * backgrounds and their thumbnails. Binding reads the single selectedPosition field to choose the
 * highlight drawable and content colour. Clicks resolve the holder's live position before calling
 * the listener. A click never moves the highlight; it moves only when the owner calls one of the
 * select methods, and those rebind just the old and new rows.
 */
package app.editor.options;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tordevik.smokearteffect.ApplicationClass;
import com.tordevik.smokearteffect.R;

import java.util.Locale;

/**
 * RecyclerView adapter for the editor background selection strip.
 *
 * Row 0 is "None", row 1 is the color option and rows 2..71 are the backgrounds 1..70.
 * Clicks are reported through the {@link BackgroundListener} callbacks; the owner calls
 * {@link #selectNone()}, {@link #selectColorOption()} or {@link #selectBackground(String)}
 * to sync the highlighted row.
 */
public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundViewHolder> {

    public interface BackgroundListener {
        void onNoneSelected();

        void onColorOptionSelected();

        void onBackgroundSelected(String backgroundAssetRel);
    }

    private final BackgroundListener listener;

    /**
     * 0=None, 1=Color, 2..71=background positions, -1=nothing selected.
     */
    private int selectedPosition = 0;

    /**
     * Row 0 starts highlighted because selectedPosition begins at 0. The listener is stored
     * without a null check and is called on every click, so it must be non-null.
     */
    public BackgroundAdapter(BackgroundListener listener) {
        this.listener = listener;
    }

    /**
     * Background numbers 1..31 map to {@code background_new_XXXXX.webp}; numbers 32..70 map to
     * {@code background_XXXXX.webp}, re-indexed from 1 (32 → 00001, 70 → 00039).
     */
    private static final int UNIFIED_HANDCRAFTED_MAX = 31;
    /**
     * Both constants are 31, so the first number past the first series, 32, becomes file index 32
     * − 31 = 1.
     */
    private static final int UNIFIED_PERARTIST_OFFSET = 31;

    public static String backgroundUrl(int n) {
        if (n < 1 || n > 70) {
            throw new IllegalArgumentException("Invalid background number: " + n);
        }
        if (n <= UNIFIED_HANDCRAFTED_MAX) {
            return String.format(Locale.US, "assets://frames/background_new_%05d.webp", n);
        }
        return String.format(Locale.US, "assets://frames/background_%05d.webp", n - UNIFIED_PERARTIST_OFFSET);
    }

    public static boolean isBackgroundUrl(String uri) {
        return uri.startsWith("assets://frames/background_") && !uri.startsWith("assets://frames/background_new_");
    }

    /**
     * Uses the same numbering and range check as backgroundUrl but adds a thumb_ prefix, so each
     * number's thumbnail and full image stay paired; for example, 70 gives
     * "thumb_background_00039.webp".
     */
    public static String thumbnailUrl(int n) {
        if (n < 1 || n > 70) {
            throw new IllegalArgumentException("Invalid background number: " + n);
        }
        if (n <= UNIFIED_HANDCRAFTED_MAX) {
            return String.format(Locale.US, "assets://frames/thumb_background_new_%05d.webp", n);
        }
        return String.format(Locale.US, "assets://frames/thumb_background_%05d.webp", n - UNIFIED_PERARTIST_OFFSET);
    }

    @Override
    public BackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params, but attachToRoot is false because RecyclerView
        // attaches the item view itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_editor_background, parent, false);
        return new BackgroundViewHolder(v);
    }

    @Override
    public void onBindViewHolder(BackgroundViewHolder holder, int position) {
        // Every bind recomputes the highlight from selectedPosition, so notifying the old and new
        // rows is enough to move it.
        final boolean isSelected = (position == selectedPosition);
        holder.itemView.setBackgroundResource(
                isSelected ? R.drawable.editor_option_selected_background : R.drawable.editor_option_normal_background
        );
        // Only rows 0 and 1 use this colour, to tint the icon and label.
        int contentColor = ContextCompat.getColor(holder.itemView.getContext(),
                isSelected ? android.R.color.white : R.color.editor_muted);

        if (position == 0) {
            // Holders are recycled, so this one may still have a thumbnail load pending.
            // Cancelling the load and clearing the drawable keeps a late image out of the hidden
            // view.
            ImageLoader.getInstance().cancelDisplayTask(holder.thumbnail);
            holder.thumbnail.setImageDrawable(null);
            holder.thumbnail.setVisibility(View.GONE);
            holder.special.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.ic_editor_none);
            holder.icon.setImageTintList(ColorStateList.valueOf(contentColor));
            holder.label.setText(R.string.editor_none);
            holder.label.setTextColor(contentColor);
            holder.itemView.setContentDescription(holder.label.getText());
        } else if (position == 1) {
            ImageLoader.getInstance().cancelDisplayTask(holder.thumbnail);
            holder.thumbnail.setImageDrawable(null);
            holder.thumbnail.setVisibility(View.GONE);
            holder.special.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.ic_editor_palette);
            holder.icon.setImageTintList(ColorStateList.valueOf(contentColor));
            holder.label.setText(R.string.editor_background_color);
            holder.label.setTextColor(contentColor);
            holder.itemView.setContentDescription(holder.label.getText());
        } else {
            // Position 2 maps to background 1 and position 71 to background 70. The same n feeds
            // both the content description and thumbnailUrl.
            final int n = position - 1; // 1..70
            holder.special.setVisibility(View.GONE);
            holder.thumbnail.setVisibility(View.VISIBLE);
            holder.itemView.setContentDescription(
                    holder.itemView.getContext().getString(R.string.editor_background_style, n)
            );
            ImageLoader.getInstance().displayImage(thumbnailUrl(n), holder.thumbnail, ApplicationClass.getThumbnailOptions());
        }

        holder.itemView.setSelected(isSelected);
        // The click lambda reads the holder's position at click time instead of capturing
        // position, which can be stale after later changes.
        holder.itemView.setOnClickListener(v -> onItemClick(holder, v));
    }

    @Override
    public int getItemCount() {
        // The count is fixed and does not depend on any data list.
        return 2 + 70; // None + Color + 70 backgrounds
    }

    private void onItemClick(BackgroundViewHolder holder, View view) {
        int adapterPosition = holder.getBindingAdapterPosition();
        // NO_POSITION means the holder is being removed or a layout is pending, so the click is
        // dropped.
        if (adapterPosition == RecyclerView.NO_POSITION) {
            return;
        }

        if (adapterPosition == 0) {
            listener.onNoneSelected();
            return;
        }

        if (adapterPosition == 1) {
            listener.onColorOptionSelected();
            return;
        }

        // Rows 2..71 report the background URI rather than the position.
        listener.onBackgroundSelected(backgroundUrl(adapterPosition - 1));
    }

    public void selectNone() {
        setSelectedPosition(0);
    }

    public void selectColorOption() {
        setSelectedPosition(1);
    }

    public void selectBackground(String backgroundAssetRel) {
        // Row position p (2..71) ↔ background number p-1.
        for (int n = 1; n <= 70; n++) {
            if (backgroundUrl(n).equals(backgroundAssetRel)) {
                setSelectedPosition(n + 1);
                return;
            }
        }
        clearSelection();
    }

    /**
     * Clears the active tile WITHOUT forcing selection back to row 0 (None).
     */
    public void clearSelection() {
        // The early return stops a notifyItemChanged(-1) on a position that is not a row.
        if (selectedPosition == -1) {
            return;
        }
        int prev = selectedPosition;
        selectedPosition = -1;
        notifyItemChanged(prev);
    }

    /**
     * Returns early when nothing changes, to avoid a redundant rebind. Otherwise it rebinds only
     * the previous and new rows and skips -1. There is no range check, and the callers here pass
     * only 0, 1 or n + 1 in 2..71.
     */
    private void setSelectedPosition(int position) {
        if (position == selectedPosition) {
            return;
        }
        int prev = selectedPosition;
        selectedPosition = position;
        if (prev != -1) {
            notifyItemChanged(prev);
        }
        if (position != -1) {
            notifyItemChanged(position);
        }
    }

    /**
     * Returns -1 after clearSelection or after an unmatched selectBackground.
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Looks up the four child views once per inflated row. Binding shows either the thumbnail or
     * the special container, never both.
     */
    static class BackgroundViewHolder extends RecyclerView.ViewHolder {

        final AppCompatImageView thumbnail;
        final View special;
        final AppCompatImageView icon;
        final AppCompatTextView label;

        BackgroundViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.editor_background_thumbnail);
            special = itemView.findViewById(R.id.editor_background_special);
            icon = itemView.findViewById(R.id.editor_background_icon);
            label = itemView.findViewById(R.id.editor_background_label);
        }
    }
}

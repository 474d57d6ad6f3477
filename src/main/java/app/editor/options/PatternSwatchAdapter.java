/*
 * Presents 47 items: a rainbow custom-color item at position 0 and pattern thumbnails 1 to 46
 * loaded through ImageLoader. patternUri maps a pattern number to its asset URI and
 * indexOfPatternUri reverses that, so a stored URI alone can restore the selection.
 * selectedPosition may be NO_POSITION when the current URI is not a pattern, and then no item is
 * highlighted. Tapping the custom item only calls onDefaultSelected without moving the selection;
 * tapping a pattern selects it and reports its full-size URI.
 */
package app.editor.options;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.tordevik.smokearteffect.ApplicationClass;
import com.tordevik.smokearteffect.R;
import com.tordevik.smokearteffect.view.EditorColorSwatchView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Locale;

public final class PatternSwatchAdapter
        extends RecyclerView.Adapter<PatternSwatchAdapter.PatternViewHolder> {

    private final PatternSelectListener listener;

    private int selectedPosition;

    public interface PatternSelectListener {

        void onDefaultSelected();

        void onPatternSelected(String patternUri);
    }

    /**
     * When clearSelection is true the custom item is highlighted whatever the URI; otherwise a
     * null or non-pattern URI leaves nothing selected.
     */
    public PatternSwatchAdapter(boolean clearSelection, String selectedPatternUri, PatternSelectListener listener) {
        this.listener = listener;

        if (clearSelection) {
            selectedPosition = 0;
        } else {
            selectedPosition = indexOfPatternUri(selectedPatternUri);
        }
    }

    public static boolean isPatternUri(String uri) {
        // A null URI is rejected first; anything else must equal one of the 46 generated URIs
        // exactly.
        if (uri == null) {
            return false;
        }

        for (int pattern = 1; pattern <= 46; pattern++) {
            if (patternUri(pattern).equals(uri)) {
                return true;
            }
        }

        return false;
    }

    public static String patternUri(int pattern) {
        validatePatternNumber(pattern);

        // Patterns 1 to 31 are PNG and 32 to 46 are WebP; for example pattern 32 gives
        // pattern_00032.webp.
        String extension = pattern < 32 ? "png" : "webp";

        return String.format(
                Locale.US,
                "assets://pattern/pattern_%05d.%s",
                pattern,
                extension
        );
    }

    /**
     * Thumbnails are PNG for every pattern, unlike the full pattern files from 32 on.
     */
    private static String thumbnailUri(int pattern) {
        validatePatternNumber(pattern);

        return String.format(
                Locale.US,
                "assets://pattern/thumb_pattern_%05d.png",
                pattern
        );
    }

    // Pattern n is shown at adapter position n; position 0 is the custom color item
    private static int indexOfPatternUri(String uri) {
        if (uri == null) {
            return RecyclerView.NO_POSITION;
        }

        for (int pattern = 1; pattern <= 46; pattern++) {
            if (patternUri(pattern).equals(uri)) {
                return pattern;
            }
        }

        return RecyclerView.NO_POSITION;
    }

    private static void validatePatternNumber(int pattern) {
        // Both URI builders call this, so only numbers 1..46 produce a path; anything else throws.
        if (pattern < 1 || pattern > 46) {
            throw new IllegalArgumentException(
                    "Invalid pattern number: " + pattern
            );
        }
    }

    public int getSelectedPosition() {

        return selectedPosition;
    }

    @Override
    public int getItemCount() {

        // The custom item plus patterns 1 to 46.
        return 47;
    }

    @Override
    public void onBindViewHolder(
            @NonNull PatternViewHolder holder,
            int position
    ) {

        boolean customItem = position == 0;

        boolean selected = position == selectedPosition;

        // The highlight is drawn on a dedicated selection view rather than on the item background.
        holder.selectionView.setBackgroundResource(
                selected
                        ? R.drawable.editor_color_swatch_selected_background
                        : R.drawable.editor_color_swatch_normal_background
        );

        if (customItem) {

            // Cancels any thumbnail load left on a recycled holder so it cannot land on the custom
            // item.
            ImageLoader.getInstance().cancelDisplayTask(holder.thumbnailView);

            holder.thumbnailView.setImageDrawable(null);
            holder.thumbnailView.setVisibility(View.GONE);

            holder.swatchView.setVisibility(View.VISIBLE);
            holder.swatchView.setRainbow(true);

            holder.itemView.setContentDescription(
                    holder.itemView.getContext().getString(R.string.editor_open_custom_color)
            );
        } else {

            holder.swatchView.setVisibility(View.GONE);
            holder.thumbnailView.setVisibility(View.VISIBLE);

            // The position is the pattern number, so the thumbnail URI comes straight from it.
            ImageLoader.getInstance().displayImage(
                    thumbnailUri(position),
                    holder.thumbnailView,
                    ApplicationClass.getDefaultOptions()
            );

            holder.itemView.setContentDescription(
                    holder.itemView.getContext().getString(
                            R.string.editor_pattern_swatch,
                            position
                    )
            );
        }

        holder.itemView.setSelected(selected);

        holder.itemView.setOnClickListener(v ->
                onItemClick(holder, v)
        );
    }

    @NonNull
    @Override
    public PatternViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent,
            int viewType
    ) {

        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_editor_color_swatch,
                parent,
                false
        );

        return new PatternViewHolder(view);
    }

    private void onItemClick(
            PatternViewHolder holder,
            View view
    ) {

        int position = holder.getBindingAdapterPosition();

        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        // The custom item leaves selectedPosition alone, so a previously selected pattern stays
        // highlighted.
        if (position == 0) {
            listener.onDefaultSelected();
            return;
        }

        String patternUri = patternUri(position);

        // The URI lookup returns this same position, which keeps all selection changes on one
        // path.
        selectPattern(patternUri);
        listener.onPatternSelected(patternUri);
    }

    /**
     * Outside callers select by URI; a null or unknown URI clears the highlight to NO_POSITION,
     * and the custom item is never chosen this way.
     */
    public void selectPattern(String patternUri) {
        int newSelected = indexOfPatternUri(patternUri);

        if (newSelected == selectedPosition) {
            return;
        }

        int oldSelected = selectedPosition;

        this.selectedPosition = newSelected;

        // NO_POSITION is not a real item, so it is skipped when notifying.
        if (oldSelected != RecyclerView.NO_POSITION) {
            notifyItemChanged(oldSelected);
        }

        if (newSelected != RecyclerView.NO_POSITION) {
            notifyItemChanged(newSelected);
        }
    }

    static final class PatternViewHolder extends RecyclerView.ViewHolder {

        final View selectionView;
        final EditorColorSwatchView swatchView;
        final AppCompatImageView thumbnailView;

        PatternViewHolder(@NonNull View itemView) {
            super(itemView);

            // All three views come from the color swatch item layout, which this adapter shares.
            selectionView = itemView.findViewById(R.id.editor_color_swatch_selection);
            swatchView = itemView.findViewById(R.id.editor_color_swatch);
            thumbnailView = itemView.findViewById(R.id.editor_pattern_thumbnail);
        }
    }
}

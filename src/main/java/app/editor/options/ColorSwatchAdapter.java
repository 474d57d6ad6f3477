/*
 * Supplies a RecyclerView with eleven circular items: a "none" item at position 0, a rainbow
 * custom-color item at position 1, and the nine PALETTE colors from position 2 on. Item views are
 * built in code rather than inflated, and binding switches each item between the labelled "none"
 * layout and the colored swatch. A click is resolved to a position, turned into a color by
 * paletteColor or Color.TRANSPARENT, recorded in selectedIndex through colorToIndex, and passed to
 * ColorSwatchListener. The custom item only calls onDefaultSelected and leaves the selection as it
 * is. Only the old and new positions are rebound when the selection moves.
 */
package app.editor.options;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tordevik.smokearteffect.R;
import com.tordevik.smokearteffect.view.EditorColorSwatchView;

import java.util.Locale;

public final class ColorSwatchAdapter
        extends RecyclerView.Adapter<ColorSwatchAdapter.ColorSwatchViewHolder> {

    /**
     * Entry i is shown at adapter position i + 2, so reordering this array moves both the swatches
     * and the positions that colorToIndex returns.
     */
    private static final int[] PALETTE = new int[]{
            Color.WHITE,
            0xFFF3271C,
            0xFF27EEFC,
            0xFFF527FC,
            0xFFE0FC27,
            0xFFFC8E27,
            0xFF27FC76,
            0xFF2778FC,
            Color.BLACK
    };

    /**
     * onDefaultSelected fires from the position-1 item; onColorSelected fires from position 0 with
     * Color.TRANSPARENT and from each palette item with its color.
     */
    public interface ColorSwatchListener {

        void onDefaultSelected();

        void onColorSelected(int color);
    }

    private final ColorSwatchListener listener;

    /**
     * Swatch diameter in dp; onCreateViewHolder converts it to pixels using the parent's display
     * density.
     */
    private final int size;

    /**
     * Position drawn as selected: 0, 1 or 2..10. Any non-transparent color missing from PALETTE is
     * held as 1.
     */
    private int selectedIndex;

    public ColorSwatchAdapter(
            int selectedColor,
            int size,
            ColorSwatchListener listener
    ) {
        this.listener = listener;
        this.size = size;
        // The starting color is resolved to a position; for example 0xFF2778FC is PALETTE[7], so
        // selectedIndex becomes 9.
        selectedIndex = colorToIndex(selectedColor);
    }

    @Override
    public int getItemCount() {
        // Two special items ahead of the nine palette colors: 9 + 2 = 11 positions.
        return PALETTE.length + 2;
    }

    @NonNull
    @Override
    public ColorSwatchViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent,
            int viewType
    ) {
        // With size 40 at density 2.0 the swatch is 80 px and extra is 8 px, so each item is 88 px
        // wide and 80 px tall.
        int swatchSize = dpToPx(parent, size);
        int extra = dpToPx(parent, 4);

        FrameLayout container = new FrameLayout(parent.getContext());

        // The item is wider than it is tall by extra; the swatch is pinned to the start edge, so
        // that width becomes a gap after it.
        container.setLayoutParams(
                new RecyclerView.LayoutParams(
                        swatchSize + extra,
                        swatchSize
                )
        );
        container.setClickable(true);
        container.setFocusable(true);
        // The platform list selector is drawn as foreground, so press feedback shows on top of the
        // swatch.
        container.setForeground(AppCompatResources.getDrawable(parent.getContext(), android.R.drawable.list_selector_background));

        FrameLayout swatch = new FrameLayout(parent.getContext());

        FrameLayout.LayoutParams swatchParams = new FrameLayout.LayoutParams(
                swatchSize,
                swatchSize
        );
        swatchParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;

        swatch.setLayoutParams(swatchParams);
        // Padding insets both the swatch and the label circle by extra on every side of the
        // square.
        swatch.setPadding(extra, extra, extra, extra);

        EditorColorSwatchView swatchView = new EditorColorSwatchView(parent.getContext());

        swatchView.setLayoutParams(
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );
        // The container carries the content description set during binding, so the inner views are
        // kept out of accessibility.
        swatchView.setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_NO
        );

        // Content for the "none" item: a filled circle holding an icon above a text label. It
        // shares the square with swatchView, and binding makes only one of the two visible.
        LinearLayout labelLayout = new LinearLayout(parent.getContext());

        labelLayout.setLayoutParams(
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );
        labelLayout.setBackground(
                createCircle(
                        ContextCompat.getColor(
                                parent.getContext(),
                                R.color.editor_control_background
                        )
                )
        );
        labelLayout.setGravity(Gravity.CENTER);
        labelLayout.setOrientation(LinearLayout.VERTICAL);

        AppCompatImageView iconView = new AppCompatImageView(
                parent.getContext()
        );

        iconView.setImageResource(R.drawable.ic_editor_none);
        iconView.setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_NO
        );

        labelLayout.addView(
                iconView,
                new LinearLayout.LayoutParams(
                        dpToPx(parent, 24),
                        dpToPx(parent, 24)
                )
        );

        AppCompatTextView labelView = new AppCompatTextView(parent.getContext());
        labelView.setText(R.string.editor_none);
        labelView.setTextSize(12);
        labelView.setGravity(Gravity.CENTER);
        labelView.setIncludeFontPadding(false);
        labelView.setTypeface(labelView.getTypeface(), Typeface.BOLD);

        LinearLayout.LayoutParams labelParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );

        labelParams.topMargin = dpToPx(parent, 4);

        labelLayout.addView(labelView, labelParams);

        swatch.addView(swatchView);
        swatch.addView(labelLayout);

        container.addView(swatch);

        // The container is passed as both itemView and the container field, so background,
        // selection state and clicks all apply to the same view.
        return new ColorSwatchViewHolder(
                container,
                swatch,
                swatchView,
                labelLayout,
                iconView,
                labelView
        );
    }

    @Override
    public void onBindViewHolder(
            @NonNull ColorSwatchViewHolder holder,
            int position
    ) {
        // Every bind recomputes selection from selectedIndex, which is why a selection change only
        // has to notify the two affected positions.
        boolean selected = position == selectedIndex;

        // A new drawable is built on every bind: a transparent circle, stroked only when selected.
        holder.container.setBackground(createSelectionBackground(holder.itemView, selected));

        if (position == 0) {
            holder.swatchView.setVisibility(View.GONE);
            holder.labelLayout.setVisibility(View.VISIBLE);

            // White icon and label when selected, the muted color otherwise.
            int contentColor =
                    ContextCompat.getColor(
                            holder.itemView.getContext(),
                            selected
                                    ? android.R.color.white
                                    : R.color.editor_muted
                    );

            holder.iconView.setImageTintList(ColorStateList.valueOf(contentColor));
            holder.labelView.setTextColor(contentColor);

            holder.itemView.setContentDescription(holder.itemView.getContext().getString(R.string.editor_effect_original_color));
        } else {
            holder.labelLayout.setVisibility(View.GONE);
            holder.swatchView.setVisibility(View.VISIBLE);

            if (position == 1) {
                holder.swatchView.setRainbow(true);

                holder.itemView.setContentDescription(holder.itemView.getContext().getString(R.string.editor_open_custom_color));
            } else {

                int color = paletteColor(position);

                holder.swatchView.setColor(color);

                // Alpha is masked off before formatting; for example 0xFFF3271C is described as
                // #F3271C.
                holder.itemView.setContentDescription(
                        holder.itemView.getContext().getString(
                                R.string.editor_color_swatch,
                                String.format(
                                        Locale.US,
                                        "#%06X",
                                        color & 0xFFFFFF
                                )
                        )
                );
            }
        }

        holder.itemView.setSelected(selected);

        // The click handler reads the holder's position when the click happens, not the position
        // it was bound at, because items can move after binding.
        holder.itemView.setOnClickListener(v -> onItemClick(holder, v));
    }

    private void onItemClick(
            ColorSwatchViewHolder holder,
            View view
    ) {
        int position = holder.getBindingAdapterPosition();

        // NO_POSITION means the holder is not tied to a current item, so the click is ignored.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        // The custom-color item only informs the listener; selectedIndex is left unchanged, so no
        // ring moves.
        if (position == 1) {
            listener.onDefaultSelected();
            return;
        }

        // Position 0 reports Color.TRANSPARENT, which colorToIndex maps back to 0.
        int color = position == 0 ? Color.TRANSPARENT : paletteColor(position);

        selectColor(color);
        listener.onColorSelected(color);
    }

    private static int paletteColor(int position) {
        return PALETTE[position - 2];
    }

    private void selectColor(int color) {
        // Tapping the already selected item returns here without rebinding anything.
        int newIndex = colorToIndex(color);

        if (newIndex == selectedIndex) {
            return;
        }

        int oldIndex = selectedIndex;
        selectedIndex = newIndex;
        // Both positions are rebound so the old ring is removed and the new one drawn.
        notifyItemChanged(oldIndex);
        notifyItemChanged(selectedIndex);
    }

    // Position 0 is "none", 1 is the custom color, palette colors start at 2
    private static int colorToIndex(int color) {

        // Transparent maps to the "none" item. A color missing from PALETTE falls through to 1,
        // for example 0xFF123456.
        if (color == Color.TRANSPARENT) {
            return 0;
        }

        for (int i = 0; i < PALETTE.length; i++) {
            if (PALETTE[i] == color) {
                return i + 2;
            }
        }

        return 1;
    }

    private static GradientDrawable createCircle(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    private static GradientDrawable createSelectionBackground(View view, boolean selected) {
        // Starts from a transparent oval so an unselected item shows no ring at all.
        GradientDrawable drawable = createCircle(Color.TRANSPARENT);

        if (selected) {
            // The ring is 1 dp wide, converted with the same density rule as the item sizes.
            drawable.setStroke(dpToPx(view, 1), view.getContext().getColor(R.color.editor_picker_selected));
        }
        return drawable;
    }

    private static int dpToPx(View view, int dp) {
        // Multiplies by display density and rounds to the nearest pixel; 4 dp at density 2.75
        // gives 11 px.
        return Math.round(dp * view.getResources().getDisplayMetrics().density);
    }

    /**
     * Holds the child views built in onCreateViewHolder so binding can toggle them without
     * lookups.
     */
    static final class ColorSwatchViewHolder extends RecyclerView.ViewHolder {

        final FrameLayout container;
        final EditorColorSwatchView swatchView;
        final LinearLayout labelLayout;
        final AppCompatImageView iconView;
        final AppCompatTextView labelView;

        ColorSwatchViewHolder(@NonNull View itemView, FrameLayout container, EditorColorSwatchView swatchView, LinearLayout labelLayout, AppCompatImageView iconView, AppCompatTextView labelView) {
            super(itemView);
            this.container = container;
            this.swatchView = swatchView;
            this.labelLayout = labelLayout;
            this.iconView = iconView;
            this.labelView = labelView;
        }
    }
}

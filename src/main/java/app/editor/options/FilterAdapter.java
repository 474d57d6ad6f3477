/*
 * Shows a "none" item followed by one colored circle per FilterPalette entry. Clicks and the
 * outside calls selectFilter and clearSelection all end in updateSelection, which updates
 * selectedPosition and rebinds only the two changed items. A click on a color reports the palette
 * color value itself to FilterListener, and selectFilter maps such a value back to a position.
 */
package app.editor.options;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tordevik.smokearteffect.R;

public final class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

    public interface FilterListener {

        void onNoneSelected();

        void onFilterSelected(int color);
    }

    private final FilterListener listener;

    /**
     * Position drawn as selected; 0 means no filter.
     */
    private int selectedPosition = 0;

    public FilterAdapter(FilterListener listener) {
        this.listener = listener;
    }

    public int getSelectedPosition() {

        return selectedPosition;
    }

    @Override
    public int getItemCount() {
        // FilterPalette entries plus the leading "none" item.
        return FilterPalette.getCount() + 1;
    }

    @Override
    public void onBindViewHolder(
            @NonNull FilterViewHolder holder,
            int position
    ) {
        boolean selected = position == selectedPosition;

        // Selected items use a filter-specific background; unselected items share the common
        // option background.
        holder.itemView.setBackgroundResource(
                selected
                        ? R.drawable.editor_filter_selected_background
                        : R.drawable.editor_option_normal_background
        );

        if (position == 0) {
            // A fresh circle is set on every bind, because a recycled holder may still show a
            // palette color.
            holder.circleView.setBackground(
                    createCircle(
                            ContextCompat.getColor(
                                    holder.itemView.getContext(),
                                    R.color.editor_control_background
                            )
                    )
            );
            holder.iconView.setVisibility(View.VISIBLE);
            holder.labelView.setVisibility(View.VISIBLE);

            int contentColor =
                    ContextCompat.getColor(
                            holder.itemView.getContext(),
                            selected
                                    ? android.R.color.white
                                    : R.color.editor_muted
                    );

            holder.iconView.setImageTintList(ColorStateList.valueOf(contentColor));
            holder.labelView.setTextColor(contentColor);

            holder.itemView.setContentDescription(holder.labelView.getText());
        } else {
            holder.circleView.setBackground(
                    createCircle(
                            FilterPalette.getColor(position - 1)
                    )
            );
            // Color items hide the icon and label, and the "none" branch turns them back on, so
            // recycled views show the right content either way.
            holder.iconView.setVisibility(View.GONE);
            holder.labelView.setVisibility(View.GONE);

            // The accessibility text names the color through FilterPalette.getColorName rather
            // than stating its value.
            holder.itemView.setContentDescription(
                    holder.itemView.getContext().getString(
                            R.string.editor_filter_color,
                            FilterPalette.getColorName(position - 1)
                    )
            );
        }

        holder.itemView.setSelected(selected);

        holder.itemView.setOnClickListener(v -> onItemClick(holder, v));
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent,
            int viewType
    ) {

        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_editor_filter,
                parent,
                false
        );

        return new FilterViewHolder(view);
    }

    private void onItemClick(
            FilterViewHolder holder,
            View view
    ) {
        int position = holder.getBindingAdapterPosition();

        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        // The selection is updated before the listener runs; tapping the selected item again still
        // calls the listener.
        updateSelection(position);

        if (position == 0) {
            listener.onNoneSelected();
            return;
        }

        listener.onFilterSelected(FilterPalette.getColor(position - 1));
    }

    // Position 0 is "none"; palette entry n is shown at position n + 1
    public void selectFilter(int color) {

        // If the selected item already has this color, nothing changes. When the palette holds the
        // same color twice, the search below would pick the first, so this check keeps a later
        // duplicate selected.
        if (selectedPosition > 0 && FilterPalette.getColor(selectedPosition - 1) == color) {
            return;
        }

        // Searches in palette order; a color missing from the palette resets the selection to
        // "none".
        for (int index = 0; index < FilterPalette.getCount(); index++) {

            if (FilterPalette.getColor(index) == color) {
                updateSelection(index + 1);
                return;
            }
        }

        clearSelection();
    }

    public void clearSelection() {
        updateSelection(0);
    }

    private void updateSelection(int newSelected) {
        if (newSelected == selectedPosition) {

            return;
        }

        int oldSelected = selectedPosition;

        // The field is set before notifying because binding reads it to decide which item is
        // highlighted.
        selectedPosition = newSelected;

        notifyItemChanged(oldSelected);
        notifyItemChanged(selectedPosition);
    }

    /**
     * A plain filled oval; its size comes from the view it is set on.
     */
    private static GradientDrawable createCircle(int color) {

        GradientDrawable drawable = new GradientDrawable();

        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);

        return drawable;
    }

    static final class FilterViewHolder extends RecyclerView.ViewHolder {

        final View circleView;
        final AppCompatImageView iconView;
        final AppCompatTextView labelView;

        FilterViewHolder(@NonNull View itemView) {
            super(itemView);

            circleView = itemView.findViewById(R.id.editor_filter_circle);

            iconView = itemView.findViewById(R.id.editor_filter_icon);

            labelView = itemView.findViewById(R.id.editor_filter_label);
        }
    }
}

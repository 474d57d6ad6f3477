/*
 * Shows the editor's six tool buttons, each with an icon and a label, and marks one as selected.
 * The icons and labels arrays are parallel and indexed by position. The item count comes from
 * icons, so both arrays must stay the same length. A click moves the highlight to the tapped tool
 * and then tells the listener its index, and tapping the tool that is already selected still
 * notifies the listener.
 */
package app.editor.options;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tordevik.smokearteffect.ApplicationClass;
import com.tordevik.smokearteffect.R;

import qe.d_2;

public class ToolAdapter extends RecyclerView.Adapter<ToolAdapter.ToolViewHolder> {

    private final ToolListener listener;

    /**
     * Highlighted tool; the first tool starts selected.
     */
    private int selectedIndex = 0;

    // The last tool has no icon resource; its image is loaded from assets.
    static private final int[] icons = new int[]{
            R.drawable.ic_editor_photo,
            R.drawable.ic_editor_crop,
            R.drawable.ic_editor_filter,
            R.drawable.ic_editor_frame,
            R.drawable.ic_editor_text,
            0
    };
    
    /**
     * Label for each position, in the same order as icons.
     */
    static private final int[] labels = new int[]{
            R.string.editor_background, R.string.crop, R.string.editor_filter,
            R.string.editor_frame, R.string.text, R.string.editor_effect
    };

    public ToolAdapter(ToolListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ToolViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_editor_tool, parent, false);
        return new ToolViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ToolViewHolder holder, int position) {
        boolean selected = position == selectedIndex;
        holder.iconBackground.setBackgroundResource(selected
                ? R.drawable.editor_tool_selected_background
                : R.drawable.editor_tool_normal_background);

        holder.label.setText(labels[position]);
        int tint = ContextCompat.getColor(holder.itemView.getContext(),
                selected ? android.R.color.white : R.color.editor_muted);
        // Position 5 is the tool whose icons entry is 0, and its image is drawn untinted and
        // fitted to the view. The others use a tinted resource icon, centered at its own size.
        // Tint and scale type are set in both branches because a recycled holder may have shown
        // the other kind of icon.
        if (position == 5) {
            holder.icon.setImageTintList(null);
            holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            d_2.i().d("assets://frames/over_background_00006.webp",
                    holder.icon,
                    ApplicationClass.getDefaultOptions());
        } else {
            d_2.i().a(holder.icon);
            holder.icon.setImageResource(icons[position]);
            holder.icon.setImageTintList(ColorStateList.valueOf(tint));
            holder.icon.setScaleType(ImageView.ScaleType.CENTER);
        }
        // The label takes the selection tint even for the untinted tool, so its selection still
        // shows.
        holder.label.setTextColor(tint);
        holder.itemView.setContentDescription(holder.label.getText());
        holder.itemView.setSelected(selected);
        holder.itemView.setOnClickListener(view -> onItemClicked(holder, view));
    }

    @Override
    public int getItemCount() {
        return icons.length;
    }

    private void onItemClicked(@NonNull ToolViewHolder holder, View view) {
        int position = holder.getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        // The highlight is set first, then the callback runs, even when the index is unchanged.
        setSelectedIndex(position);
        listener.onToolSelected(position);
    }

    /**
     * Rebinds only the previous and new tools, and does nothing when the index is unchanged.
     */
    private void setSelectedIndex(int position) {
        if (position == selectedIndex) {
            return;
        }

        int previous = selectedIndex;
        selectedIndex = position;
        notifyItemChanged(previous);
        notifyItemChanged(position);
    }

    public interface ToolListener {
        void onToolSelected(int index);
    }

    static class ToolViewHolder extends RecyclerView.ViewHolder {
        final View iconBackground;
        final AppCompatImageView icon;
        final AppCompatTextView label;

        ToolViewHolder(@NonNull View itemView) {
            super(itemView);
            iconBackground = itemView.findViewById(R.id.editor_tool_icon_background);
            icon = itemView.findViewById(R.id.editor_tool_icon);
            label = itemView.findViewById(R.id.editor_tool_label);
        }
    }

}

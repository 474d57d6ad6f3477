/*
 * Shows the frame choices: a no-frame tile at position 0, then one thumbnail tile for each
 * numbered frame. Positions map to frame numbers by adding one, so the 42 frames use numbers 2
 * through 43 and position 1 shows frame 2. A click only reports a choice. The highlight moves only
 * when selectFrame or clearSelection is called, and these look up the asset path and rebind the
 * old and new tiles.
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

import qe.d_2;

import java.util.Locale;

public final class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {
    /**
     * Number of frame tiles; the item count adds one for the no-frame tile.
     */
    private static final int FRAME_COUNT = 42;

    private final FrameListener listener;

    /**
     * Highlighted position, starting on the no-frame tile.
     */
    private int selectedIndex = 0;

    public FrameAdapter(FrameListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return FRAME_COUNT + 1;
    }

    @NonNull
    @Override
    public FrameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_editor_frame, parent, false);
        return new FrameViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FrameViewHolder holder, int position) {
        boolean selected = position == selectedIndex;
        // The background is set on every bind because a recycled holder may have been highlighted.
        holder.itemView.setBackgroundResource(selected
                ? R.drawable.editor_option_selected_background
                : R.drawable.editor_option_normal_background);

        // Position 0 is the "no frame" item.
        if (position == 0) {
            holder.thumbnail.setVisibility(View.GONE);
            holder.special.setVisibility(View.VISIBLE);
            // The icon tint and label color follow selection: white when highlighted and muted
            // otherwise.
            int noFrameColor = ContextCompat.getColor(holder.itemView.getContext(),
                    selected ? android.R.color.white : R.color.editor_muted);
            holder.icon.setImageTintList(ColorStateList.valueOf(noFrameColor));
            holder.label.setTextColor(noFrameColor);
            holder.itemView.setContentDescription(holder.label.getText());
        } else {
            // Position 5, for example, shows the thumbnail of frame 6.
            int frameNumber = frameNumberOf(position);
            holder.special.setVisibility(View.GONE);
            holder.thumbnail.setVisibility(View.VISIBLE);
            // The spoken label counts tiles by position, from 1 to 42.
            holder.itemView.setContentDescription(
                    holder.itemView.getContext().getString(R.string.editor_frame_style, position)
            );

            d_2.i().d(thumbAssetPath(frameNumber),
                    holder.thumbnail,
                    ApplicationClass.getDefaultOptions());
        }

        holder.itemView.setSelected(selected);
        holder.itemView.setOnClickListener(view -> onItemClicked(holder, view));
    }

    private void onItemClicked(@NonNull FrameViewHolder holder, View view) {
        int position = holder.getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        if (position == 0) {
            listener.onNoFrameSelected();
            return;
        }

        listener.onFrameSelected(borderAssetPath(frameNumberOf(position)));
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void selectFrame(String frameAsset) {
        // Scans frame numbers 2 through 43 for a matching border path. Any string that matches
        // none, null included, moves the selection to the no-frame tile.
        for (int frameNumber = 2; frameNumber <= FRAME_COUNT + 1; frameNumber++) {
            if (borderAssetPath(frameNumber).equals(frameAsset)) {
                setSelectedPosition(positionOf(frameNumber));
                return;
            }
        }
        clearSelection();
    }

    public void clearSelection() {
        setSelectedPosition(0);
    }

    /**
     * Only the previous and new positions are rebound, and an unchanged position does nothing.
     */
    private void setSelectedPosition(int position) {
        if (position == selectedIndex) {
            return;
        }

        int previous = selectedIndex;
        selectedIndex = position;
        notifyItemChanged(previous);
        notifyItemChanged(position);
    }

    private static String borderAssetPath(int frameNumber) {
        return String.format(Locale.US, "assets://border/border_%d.png", frameNumber);
    }

    private static String thumbAssetPath(int frameNumber) {
        return String.format(Locale.US, "assets://border/th_border_%d.png", frameNumber);
    }

    /**
     * Inverse of positionOf: position p holds frame p + 1.
     */
    private static int frameNumberOf(int position) {
        return position + 1;
    }

    private static int positionOf(int frameNumber) {
        return frameNumber - 1;
    }

    public interface FrameListener {
        void onFrameSelected(String frameAsset);
        void onNoFrameSelected();
    }

    static final class FrameViewHolder extends RecyclerView.ViewHolder {
        final AppCompatImageView thumbnail;
        final View special;
        final AppCompatImageView icon;
        final AppCompatTextView label;

        FrameViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.editor_frame_thumbnail);
            special = itemView.findViewById(R.id.editor_frame_special);
            icon = itemView.findViewById(R.id.editor_frame_icon);
            label = itemView.findViewById(R.id.editor_frame_label);
        }
    }
}

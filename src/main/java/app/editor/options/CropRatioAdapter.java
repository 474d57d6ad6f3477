/*
 * Lists fixed crop-ratio choices in a RecyclerView, each item showing an outline icon shaped by
 * the RATIOS entry and its label. selectedPosition starts at 0 and changes only through
 * selectPosition, which both item clicks and outside callers use, and which rebinds just the old
 * and new items. A click commits the selection before passing the position to CropRatioListener,
 * so listeners receive an index into RATIOS rather than ratio values.
 */
package app.editor.options;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tordevik.smokearteffect.R;
import com.tordevik.smokearteffect.view.EditorCropRatioView;

public final class CropRatioAdapter extends
        RecyclerView.Adapter<CropRatioAdapter.CropRatioViewHolder> {

    /**
     * The index of each entry is the position reported to the listener, so inserting or reordering
     * entries changes what each position means to callers. Width and height only shape the icon
     * outline; for example 20 by 12 is drawn for the 16:9 entry.
     */
    private static final CropRatio[] RATIOS = new CropRatio[]{

            new CropRatio(
                    R.string.original,
                    20,
                    20
            ),

            new CropRatio(
                    R.string.wallpaper,
                    10,
                    20
            ),

            new CropRatio(
                    R.string.editor_crop_1_1,
                    20,
                    20
            ),

            new CropRatio(
                    R.string.editor_crop_4_3,
                    20,
                    16
            ),

            new CropRatio(
                    R.string.editor_crop_3_4,
                    16,
                    20
            ),

            new CropRatio(
                    R.string.editor_crop_5_4,
                    20,
                    16
            ),

            new CropRatio(
                    R.string.editor_crop_4_5,
                    16,
                    20
            ),

            new CropRatio(R.string.editor_crop_3_2, 20, 14),

            new CropRatio(R.string.editor_crop_2_3, 14, 20),

            new CropRatio(R.string.editor_crop_16_9, 20, 12),

            new CropRatio(R.string.editor_crop_9_16, 12, 20)
    };

    public interface CropRatioListener {

        void onRatioSelected(int position);
    }

    private final CropRatioListener listener;

    /**
     * Index into RATIOS drawn as selected; 0 until selectPosition changes it.
     */
    private int selectedPosition = 0;

    public CropRatioAdapter(CropRatioListener listener) {
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void selectPosition(int position) {
        // Out-of-range positions are ignored; with 11 entries, 11 or -1 returns here, so
        // selectedPosition always stays a valid RATIOS index.
        if (position < 0 || position >= RATIOS.length) {
            return;
        }

        if (position == selectedPosition) {
            return;
        }

        int oldSelected = selectedPosition;

        selectedPosition = position;

        // Both items are rebound so the old highlight clears and the new one appears.
        notifyItemChanged(oldSelected);
        notifyItemChanged(selectedPosition);
    }

    @NonNull
    @Override
    public CropRatioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_editor_crop, parent, false);

        return new CropRatioViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CropRatioViewHolder holder, int position) {
        // Background, colors and selected state are all reset on every bind, so a recycled holder
        // does not keep an earlier highlight.
        CropRatio ratio = RATIOS[position];

        boolean selected = position == selectedPosition;

        holder.itemView.setBackgroundResource(
                selected
                        ? R.drawable.editor_option_selected_background
                        : R.drawable.editor_option_normal_background
        );

        holder.ratioIconView.setRatio(
                ratio.ratioWidth,
                ratio.ratioHeight
        );

        holder.labelView.setText(ratio.textRes);

        // White when selected, muted otherwise; the same color tints the icon outline and the
        // label.
        int contentColor = ContextCompat.getColor(
                holder.itemView.getContext(),
                selected
                        ? android.R.color.white
                        : R.color.editor_muted
        );

        holder.ratioIconView.setOutlineColor(contentColor);
        holder.labelView.setTextColor(contentColor);

        holder.itemView.setSelected(selected);

        // The label text doubles as the accessibility description, so it has to be set before this
        // line.
        holder.itemView.setContentDescription(holder.labelView.getText());

        holder.itemView.setOnClickListener(v -> onItemClick(holder, v));
    }

    @Override
    public int getItemCount() {
        return RATIOS.length;
    }

    private void onItemClick(CropRatioViewHolder holder, View view) {
        // The position is read when the click happens; NO_POSITION means the holder is not bound
        // to a current item, so the click is dropped.
        int position = holder.getBindingAdapterPosition();

        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        // The selection is committed before the listener runs; tapping the selected item again
        // still reaches the listener.
        selectPosition(position);

        listener.onRatioSelected(position);
    }

    static final class CropRatioViewHolder extends RecyclerView.ViewHolder {

        final EditorCropRatioView ratioIconView;
        final AppCompatTextView labelView;

        CropRatioViewHolder(@NonNull View itemView) {
            super(itemView);
            // The views are looked up once per inflated item and reused on every bind.
            ratioIconView = itemView.findViewById(R.id.editor_crop_ratio_icon);
            labelView = itemView.findViewById(R.id.editor_crop_ratio_label);
        }
    }

    /**
     * Immutable row of RATIOS: a string resource for the label and the relative width and height
     * passed to the icon.
     */
    private static final class CropRatio {

        final int textRes;
        final int ratioWidth;
        final int ratioHeight;

        CropRatio(
                int textRes,
                int ratioWidth,
                int ratioHeight
        ) {
            this.textRes = textRes;
            this.ratioWidth = ratioWidth;
            this.ratioHeight = ratioHeight;
        }
    }
}

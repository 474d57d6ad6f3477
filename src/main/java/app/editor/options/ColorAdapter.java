/*
 * Supplies a row of round color swatches to a RecyclerView, built in code with no layout file.
 * Position 0 is a rainbow swatch that asks the listener for a custom color, and the other
 * positions show fixed palette colors. The adapter keeps one highlighted index. A click on a
 * palette swatch moves that highlight through selectColor and then reports the color. A host can
 * also call selectColor to match the highlight to a color chosen elsewhere.
 */
package app.editor.options;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordevik.smokearteffect.R;
import com.tordevik.smokearteffect.view.EditorColorSwatchView;

import java.util.Locale;

public final class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
    // Index 0 is the custom-color action, not a real color.
    private static final int[] PALETTE = {
            Color.TRANSPARENT,
            0xffffffff, 0xfff3271c, 0xff27eefc, 0xfff527fc, 0xffe0fc27,
            0xfffc8e27, 0xff27fc76, 0xff2778fc, 0xff000000
    };

    private final ColorListener listener;
    /**
     * Swatch edge length in dp, converted to pixels with the parent's density when views are
     * created.
     */
    private final int swatchSize;

    /**
     * Adapter position drawn with a ring. It is 0 when the current color is not in the palette,
     * which puts the ring on the custom-color swatch.
     */
    private int selectedIndex;

    public ColorAdapter(int selectedColor, int swatchSize, ColorListener listener) {
        this.listener = listener;
        this.swatchSize = swatchSize;
        selectedIndex = indexOfColor(selectedColor);
    }

    @Override
    public int getItemCount() {
        return PALETTE.length;
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int itemSize = dpToPx(parent, swatchSize);
        int itemMargin = dpToPx(parent, 4);

        FrameLayout root = new FrameLayout(parent.getContext());
        // The root is one margin wider than the swatch while the container sits at its start,
        // leaving a gap after each swatch. With swatchSize 40 at density 2, the swatch is 80 px
        // and the item is 88 px wide.
        root.setLayoutParams(new RecyclerView.LayoutParams(itemSize + itemMargin, itemSize));
        root.setClickable(true);
        root.setFocusable(true);
        root.setForeground(h.a_2.b(parent.getContext(), android.R.drawable.list_selector_background));

        FrameLayout container = new FrameLayout(parent.getContext());
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(itemSize, itemSize);
        containerParams.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
        container.setLayoutParams(containerParams);
        // The padding insets the swatch inside its oval background, so the selection stroke shows
        // as a ring around it.
        container.setPadding(itemMargin, itemMargin, itemMargin, itemMargin);

        EditorColorSwatchView swatch = new EditorColorSwatchView(parent.getContext());
        swatch.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        // The item root carries the content description, so the inner swatch is kept out of
        // accessibility to avoid a second announcement.
        swatch.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        container.addView(swatch);
        root.addView(container);

        return new ColorViewHolder(root, container, swatch);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
        boolean customAction = position == 0;
        boolean selected = position == selectedIndex;
        // The background is rebuilt on every bind because a recycled holder may have been selected
        // before.
        holder.container.setBackground(createSwatchBackground(holder.itemView, selected));

        if (customAction) {
            holder.swatch.setRainbow(true);
            holder.itemView.setContentDescription(
                    holder.itemView.getContext().getString(R.string.editor_open_custom_color)
            );
        } else {
            int color = PALETTE[position];
            holder.swatch.setColor(color);
            // Alpha is masked off for the spoken hex code, so 0xff123456 reads as #123456.
            holder.itemView.setContentDescription(holder.itemView.getContext().getString(
                    R.string.editor_color_swatch,
                    String.format(Locale.US, "#%06X", color & 0xffffff)
            ));
        }

        holder.itemView.setSelected(selected);
        // The click handler reads the holder's current position when clicked rather than capturing
        // the bound position.
        holder.itemView.setOnClickListener(view -> onItemClicked(holder, view));
    }

    /**
     * Moves the ring to the palette entry equal to color, or to position 0 when none matches. Only
     * the old and new items are rebound, and nothing happens when the index does not change. The
     * listener is not called here.
     */
    public void selectColor(int color) {
        int newPosition = indexOfColor(color);
        if (newPosition == selectedIndex) {
            return;
        }

        int previousPosition = selectedIndex;
        selectedIndex = newPosition;
        notifyItemChanged(previousPosition);
        notifyItemChanged(newPosition);
    }

    private void onItemClicked(@NonNull ColorViewHolder holder, View view) {
        int position = holder.getBindingAdapterPosition();
        // A holder that is being removed or is not yet laid out has no position, so the click is
        // dropped.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        if (position == 0) {
            listener.onCustomColorClick();
        } else {
            // The highlight moves before the listener hears of the color.
            selectColor(PALETTE[position]);
            listener.onColorSelected(PALETTE[position]);
        }
    }

    private static GradientDrawable createSwatchBackground(View view, boolean selected) {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.TRANSPARENT);
        if (selected) {
            background.setStroke(dpToPx(view, 1), view.getContext().getColor(R.color.editor_picker_selected));
        }
        return background;
    }

    /**
     * The search starts at 1 so the custom-action slot is never matched, yet a miss returns 0 and
     * so falls back to it.
     */
    private static int indexOfColor(int targetColor) {
        for (int i = 1; i < PALETTE.length; i++) {
            if (PALETTE[i] == targetColor) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Rounds dp times density to the nearest pixel. For example, 4 dp at density 2.625 is 10.5,
     * which rounds to 11.
     */
    private static int dpToPx(View view, int dp) {
        float density = view.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * Fired only from clicks: onCustomColorClick for position 0, and onColorSelected with the
     * palette color for every other position.
     */
    public interface ColorListener {
        void onCustomColorClick();
        void onColorSelected(int color);
    }

    static final class ColorViewHolder extends RecyclerView.ViewHolder {
        final FrameLayout container;
        final EditorColorSwatchView swatch;

        ColorViewHolder(@NonNull View itemView, FrameLayout container, EditorColorSwatchView swatch) {
            super(itemView);
            this.container = container;
            this.swatch = swatch;
        }
    }
}

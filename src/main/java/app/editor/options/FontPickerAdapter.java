/*
 * Lists the fonts a user can pick, each as a rounded tile that draws a sample label in that font.
 * The list is built once at construction: a system-font entry, the app font, then every file under
 * the assets fonts folder. The selected font is tracked by its path string rather than by
 * position, and binding compares each entry to it. A click updates the selection, rebinds the old
 * and new tiles, and hands the listener both the path and a loaded Typeface.
 */
package app.editor.options;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.tordevik.smokearteffect.R;

import app.common.TypefaceCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public final class FontPickerAdapter extends RecyclerView.Adapter<FontPickerAdapter.FontViewHolder> {

    private final List<String> fontNames;
    private final FontListener listener;

    /**
     * Path of the highlighted font, empty for the system font. A value not in the list, null
     * included, leaves every tile unhighlighted.
     */
    private String selectedFont;

    public FontPickerAdapter(Context context, String selectedFont, FontListener listener) {
        this.listener = listener;
        this.selectedFont = selectedFont;
        fontNames = loadFontNames(context);
    }

    // The empty entry stands for the system font; the app font always comes second.
    private static List<String> loadFontNames(Context context) {
        List<String> fontNames = new ArrayList<>();
        fontNames.add("");
        fontNames.add("fonts/AppFont.otf");

        try {
            String[] files = context.getAssets().list("fonts");
            if (files != null) {
                // Sorting ignores case, so files are listed alphabetically regardless of upper or
                // lower case in their names.
                Arrays.sort(files, String.CASE_INSENSITIVE_ORDER);
                for (String file : files) {
                    String path = "fonts/" + file;
                    // The app font was already added at index 1, and skipping it here keeps it
                    // from appearing twice.
                    if (!"fonts/AppFont.otf".equals(path)) {
                        fontNames.add(path);
                    }
                }
            }
        } catch (IOException ignored) {
        }

        return fontNames;
    }

    @Override
    public int getItemCount() {
        return fontNames.size();
    }

    @NonNull
    @Override
    public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int itemSize = dpToPx(parent, 80);
        int itemMargin = dpToPx(parent, 4);
        // The 72 dp label fills the 80 dp container exactly once the container's 4 dp padding on
        // each side is taken off.
        int labelSize = dpToPx(parent, 72);

        FrameLayout root = new FrameLayout(parent.getContext());
        // The root is one margin wider than the tile while the container sits at its start,
        // leaving a gap after each tile.
        root.setLayoutParams(new RecyclerView.LayoutParams(itemSize + itemMargin, itemSize));
        root.setClickable(true);
        root.setFocusable(true);

        FrameLayout container = new FrameLayout(parent.getContext());
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(itemSize, itemSize);
        containerParams.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
        container.setLayoutParams(containerParams);
        container.setPadding(itemMargin, itemMargin, itemMargin, itemMargin);

        AppCompatTextView label = new AppCompatTextView(parent.getContext());
        label.setLayoutParams(new FrameLayout.LayoutParams(labelSize, labelSize));
        // The tile fill is set once here, and only the container's selection ring changes on bind.
        label.setBackground(createTileBackground(container));
        label.setGravity(Gravity.CENTER);
        label.setIncludeFontPadding(false);
        label.setText(R.string.abc);
        label.setTextSize(14f);
        container.addView(label);
        root.addView(container);

        return new FontViewHolder(root, container, label);
    }

    @Override
    public void onBindViewHolder(@NonNull FontViewHolder holder, int position) {
        String fontName = fontNames.get(position);
        // Objects.equals lets a null selection be compared without an exception.
        boolean selected = Objects.equals(fontName, selectedFont);
        // The typeface is resolved on every bind, through TypefaceCache for asset fonts.
        Typeface typeface = loadTypeface(holder.itemView.getContext(), fontName);

        holder.label.setTypeface(typeface);
        holder.label.setTextColor(holder.itemView.getContext().getColor(
                selected ? android.R.color.white : R.color.editor_muted));
        holder.container.setBackground(createSelectionBackground(holder.itemView, selected));
        holder.itemView.setSelected(selected);
        // Asset fonts are announced by file name alone, so fonts/AppFont.otf becomes AppFont.otf.
        holder.itemView.setContentDescription(fontName.isEmpty()
                ? holder.itemView.getContext().getString(R.string.editor_system_font)
                : fontName.substring(fontName.lastIndexOf('/') + 1));
        holder.itemView.setOnClickListener(view -> onItemClicked(holder, view));
    }

    /**
     * indexOf returns -1 for a path not in the list, so each notify is guarded. When the old and
     * new entries are the same, that entry is rebound once.
     */
    private void selectFont(String fontName) {
        int previousPosition = fontNames.indexOf(selectedFont);
        int newPosition = fontNames.indexOf(fontName);
        selectedFont = fontName;

        if (previousPosition >= 0) {
            notifyItemChanged(previousPosition);
        }
        if (newPosition >= 0 && newPosition != previousPosition) {
            notifyItemChanged(newPosition);
        }
    }

    private void onItemClicked(@NonNull FontViewHolder holder, View view) {
        int position = holder.getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        String fontName = fontNames.get(position);
        selectFont(fontName);
        // The typeface is resolved again here rather than taken from the bound label.
        listener.onFontSelected(fontName, loadTypeface(view.getContext(), fontName));
    }

    private static GradientDrawable createTileBackground(View view) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(view.getContext().getColor(R.color.editor_control_background));
        background.setCornerRadius(dpToPx(view, 12));
        return background;
    }

    private static GradientDrawable createSelectionBackground(View view, boolean selected) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.TRANSPARENT);
        background.setCornerRadius(dpToPx(view, 16));
        if (selected) {
            background.setStroke(dpToPx(view, 1), view.getContext().getColor(R.color.editor_picker_selected));
        }
        return background;
    }

    /**
     * An empty name means the system font, a plain sans-serif. When TypefaceCache returns null for
     * an asset font, the same sans-serif is used, so callers never receive null.
     */
    private static Typeface loadTypeface(Context context, String fontName) {
        if (fontName.isEmpty()) {
            return Typeface.create("sans-serif", Typeface.NORMAL);
        }

        Typeface typeface = TypefaceCache.loadTypeface(context, fontName);
        return typeface != null ? typeface : Typeface.create("sans-serif", Typeface.NORMAL);
    }

    /**
     * Rounds dp times density to the nearest pixel, so 80 dp at density 2.625 gives 210 px.
     */
    private static int dpToPx(View view, int dp) {
        float density = view.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    public interface FontListener {
        void onFontSelected(String fontName, Typeface typeface);
    }

    static final class FontViewHolder extends RecyclerView.ViewHolder {
        final FrameLayout container;
        final AppCompatTextView label;

        FontViewHolder(@NonNull View itemView, FrameLayout container, AppCompatTextView label) {
            super(itemView);
            this.container = container;
            this.label = label;
        }
    }
}

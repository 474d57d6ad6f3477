/*
 * Lists ready-made text styles as thumbnail tiles behind a leading custom-text tile. The style
 * tile at position n shows the thumbnail numbered n, while a click reports n - 1 to the listener,
 * so reported style numbers start at 0. The custom tile shows its own content and tells the
 * listener to start custom text.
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

import qe.d_2;

import java.util.Locale;

public final class TextStyleAdapter extends RecyclerView.Adapter<TextStyleAdapter.TextStyleViewHolder> {
    /**
     * Number of style tiles; the custom tile makes one more item.
     */
    private static final int TEXT_STYLE_COUNT = 158;

    private final TextStyleListener listener;

    public TextStyleAdapter(TextStyleListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return TEXT_STYLE_COUNT + 1;
    }

    @NonNull
    @Override
    public TextStyleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_editor_text_style, parent, false);
        return new TextStyleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TextStyleViewHolder holder, int position) {
        boolean customAction = position == 0;
        // Both visibilities are set on every bind so a recycled holder never keeps the other kind
        // of tile's content.
        holder.customContent.setVisibility(customAction ? View.VISIBLE : View.GONE);
        holder.preview.setVisibility(customAction ? View.GONE : View.VISIBLE);

        if (customAction) {
            d_2.i().a(holder.preview);
            // The preview is emptied for the custom tile so a recycled holder does not keep a
            // previous thumbnail.
            holder.preview.setImageDrawable(null);
            holder.itemView.setContentDescription(
                    holder.itemView.getContext().getString(R.string.editor_custom_text)
            );
        } else {
            // Positions are zero-padded to five digits, so position 7 gives thumb_text_00007.png.
            String textStyleUrl = String.format(Locale.US, "assets://texts/thumb_text_%05d.png", position);
            d_2.i().d(textStyleUrl,
                    holder.preview,
                    ApplicationClass.getDefaultOptions());
            holder.itemView.setContentDescription(holder.itemView.getContext().getString(
                    R.string.editor_ready_text_style,
                    position
            ));
        }

        holder.itemView.setOnClickListener(view -> onItemClicked(holder, view));
    }

    private void onItemClicked(@NonNull TextStyleViewHolder holder, View view) {
        int position = holder.getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        if (position == 0) {
            listener.onCustomTextClick();
        } else {
            // Position 1 reports style 0 and position 158 reports style 157.
            listener.onStyleSelected(position - 1);
        }
    }

    public interface TextStyleListener {
        void onStyleSelected(int styleNumber);
        void onCustomTextClick();
    }

    static final class TextStyleViewHolder extends RecyclerView.ViewHolder {
        final AppCompatImageView preview;
        final View customContent;

        TextStyleViewHolder(@NonNull View itemView) {
            super(itemView);
            preview = itemView.findViewById(R.id.editor_text_style_preview);
            customContent = itemView.findViewById(R.id.editor_text_style_custom_content);
        }
    }
}

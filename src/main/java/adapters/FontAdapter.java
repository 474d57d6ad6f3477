/*
 * Lists every file in the fonts asset folder and draws each tile's "Abc" label in that font. On a
 * tap it sends the position and the loaded typeface to the listener.
 */
package adapters;

import android.content.Context;
import android.graphics.Typeface;

import com.tordevik.smokearteffect.R;

import app.common.TypefaceCache;

/** The fonts in assets/fonts, sorted ignoring case, each shown as "Abc" in that font. */
public class FontAdapter extends TileAdapter {
    private final Context context;
    /**
     * Read once at construction. Every name in the folder is used without filtering, and the sort
     * keeps positions in a fixed order.
     */
    private final String[] fonts;
    private final FontListener listener;

    public FontAdapter(Context context, FontListener listener) {
        this.context = context;
        this.listener = listener;
        fonts = listAssets(context, "fonts");
    }

    private Typeface typeface(int position) {
        // Both bind and onItemClick go through here, so the tile and the selection load the same
        // font file.
        return TypefaceCache.loadTypeface(context, "fonts/" + fonts[position]);
    }

    @Override
    public int getItemCount() {
        return fonts.length;
    }

    @Override
    protected void bind(TileHolder holder, int position) {
        holder.label.setText(R.string.abc);
        holder.label.setTypeface(typeface(position));
    }

    @Override
    protected void onItemClick(int position) {
        listener.onFontSelected(position, typeface(position));
    }

    public interface FontListener {
        void onFontSelected(int index, Typeface typeface);
    }
}

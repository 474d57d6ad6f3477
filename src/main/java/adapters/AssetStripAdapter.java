/*
 * Builds picture strips from numbered asset files. The constructor counts the files in a folder
 * whose names match a pattern and adds one for an optional fixed tile. bind then turns every other
 * position into an asset path, which the image loader fills in. Subclasses supply the folder,
 * pattern, path format and click handling.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tordevik.smokearteffect.ApplicationClass;

import java.util.Locale;

/**
 * A strip of asset pictures. Item i shows the file that the path format gives for number i + 1.
 * A non-null fixed label puts a black tile with that label at item 0, before the pictures.
 */
public abstract class AssetStripAdapter extends TileAdapter {
    private final String pathFormat;
    private final String fixedLabel;
    private final int count;

    protected AssetStripAdapter(Context context, String folder, String regex, String pathFormat, String fixedLabel) {
        this.pathFormat = pathFormat;
        this.fixedLabel = fixedLabel;
        // The count is taken once, here; bind builds paths from position numbers rather than from
        // the listed names.
        count = (fixedLabel != null ? 1 : 0) + countAssets(context, folder, regex);
    }

    @Override
    public int getItemCount() {
        return count;
    }

    @Override
    protected void bind(TileHolder holder, int position) {
        if (position == 0 && fixedLabel != null) {
            // A load still running from the tile's last item must not fill in the fixed tile.
            ImageLoader.getInstance().cancelDisplayTask(holder.image);
            setTileColors(holder, Color.BLACK);
            holder.label.setText(fixedLabel);
        } else {
            // Example: "frames/background_%05d.png" at position 3 gives
            // "frames/background_00004.png". Locale.ENGLISH keeps the digits ASCII whatever the
            // device locale.
            String path = String.format(Locale.ENGLISH, pathFormat, position + 1);
            ImageLoader.getInstance().displayImage("assets://" + path, holder.image, ApplicationClass.getThumbnailOptions());
        }
    }
}

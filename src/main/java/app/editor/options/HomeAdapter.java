/*
 * Feeds the home grid: a fixed create tile first, followed by 70 style tiles. getItemViewType
 * picks the layout for each position, and binding tells the holders apart by class. Each style
 * tile asks BackgroundAdapter for the URL of its position, displays it with Universal Image
 * Loader, and passes that same URL to the listener on click.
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

import com.nostra13.universalimageloader.core.ImageLoader;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_CREATE = 0;
    private static final int VIEW_TYPE_STYLE = 1;
    private static final int STYLE_COUNT = 70;

    public interface HomeListener {
        void onCreateRequested();

        void onStyleRequested(String styleUrl);
    }

    private final HomeListener listener;

    public HomeAdapter(HomeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the create tile.
        return position == 0 ? VIEW_TYPE_CREATE : VIEW_TYPE_STYLE;
    }

    @Override
    public int getItemCount() {
        // Style tiles occupy positions 1 through 70, after the create tile.
        return STYLE_COUNT + 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_CREATE) {
            return new HomeCreateViewHolder(inflater.inflate(R.layout.item_home_create, parent, false));
        }
        return new HomeStyleViewHolder(inflater.inflate(R.layout.item_home_style, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HomeCreateViewHolder) {
            // The click listener is set on every bind because holders are recycled.
            holder.itemView.setOnClickListener(this::onCreateItemClick);
            return;
        }

        HomeStyleViewHolder styleHolder = (HomeStyleViewHolder) holder;
        // The style position, from 1 to 70, is passed unchanged to backgroundUrl.
        String styleUrl = BackgroundAdapter.backgroundUrl(position);
        HomeStyleViewHolder.imageOf(styleHolder).setContentDescription(
                styleHolder.itemView.getContext().getString(R.string.home_style_content_description, position)
        );
        ImageLoader.getInstance().displayImage(styleUrl,
                HomeStyleViewHolder.imageOf(styleHolder),
                ApplicationClass.getDefaultOptions());
        // The URL is captured at bind time, so the click reports the same URL the tile was
        // displayed from.
        styleHolder.itemView.setOnClickListener(view -> onStyleItemClick(styleUrl, view));
    }

    private void onCreateItemClick(View view) {
        listener.onCreateRequested();
    }

    private void onStyleItemClick(String styleUrl, View view) {
        listener.onStyleRequested(styleUrl);
    }

    private static class HomeCreateViewHolder extends RecyclerView.ViewHolder {
        HomeCreateViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private static class HomeStyleViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatImageView image;

        HomeStyleViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.home_style_image);
        }

        static AppCompatImageView imageOf(HomeStyleViewHolder holder) {
            return holder.image;
        }
    }
}

/*
 * Displays recent items as thumbnails and tracks a selectionMode flag plus a set of selected keys,
 * each key being an item's uri. submitList swaps in a new list, diffs it against a copy of the old
 * one, drops selected keys whose items are gone and then dispatches the updates. Taps,
 * long-presses and the public selection methods first change the key set, then rebind rows with a
 * marker payload, then report the count. Selection is keyed by uri, not position, so it survives
 * reordering between submissions.
 */
package app.editor.options;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tordevik.smokearteffect.ApplicationClass;
import com.tordevik.smokearteffect.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import model.RecentItem;

/**
 * Adapter for the "Recent Work" list.
 *
 * Owns the multi-select state machine: long-press on a thumbnail enters selection mode and
 * reports the new selection count to the {@link SelectionListener}; tap toggles selection when
 * already in selection mode, otherwise it forwards the click to the listener so the host can
 * open the item. Selection changes are rebound with a payload so the image is not reloaded.
 */
public final class RecentWorkAdapter extends RecyclerView.Adapter<RecentWorkAdapter.RecentWorkViewHolder> {

    /**
     * onSelectionCountChanged runs after every submitList and selection change, so it can repeat
     * an unchanged count. onRecentWorkClick fires only outside selection mode.
     */
    public interface SelectionListener {
        void onSelectionCountChanged(int selectedCount);

        void onRecentWorkClick(RecentItem item);
    }

    /**
     * The payload bind checks only that the payload list is non-empty, not which object it holds.
     */
    private static final Object selectionPayload = new Object();

    private final List<RecentItem> items = new ArrayList<>();
    /**
     * Keys are item uris, so items sharing a uri share one selection entry.
     */
    private final Set<String> selectedKeys = new LinkedHashSet<>();
    private final SelectionListener listener;

    /**
     * Can be true with zero keys, after enterSelectionMode or after toggling the last item off;
     * neither path leaves the mode.
     */
    private boolean selectionMode;

    public RecentWorkAdapter(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecentWorkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recent_work, parent, false);
        return new RecentWorkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecentWorkViewHolder holder, int position) {
        RecentItem item = items.get(position);
        // A full bind loads the image from the item's uri and then applies the selection state.
        ImageLoader.getInstance().displayImage(item.getUri(), holder.thumbnail, ApplicationClass.getThumbnailOptions());
        holder.thumbnail.setContentDescription(holder.itemView.getContext()
                .getString(R.string.recent_work_content_description));
        bindSelection(holder, item);
        // Both listeners read the holder's live position when fired, so they stay correct after
        // moves without a rebind.
        holder.itemView.setOnClickListener(v -> onItemClick(holder, v));
        holder.itemView.setOnLongClickListener(v -> onItemLongClick(holder, v));
    }

    @Override
    public void onBindViewHolder(RecentWorkViewHolder holder, int position, List<Object> payloads) {
        if (!payloads.isEmpty()) {
            // Only the selection state has changed on this position — rebind just that and
            // skip reloading the thumbnail.
            bindSelection(holder, items.get(position));
            return;
        }
        // An empty payload list goes to the base class, which calls the two-argument overload for
        // a full rebind including the image.
        super.onBindViewHolder(holder, position, payloads);
    }

    /**
     * The diff runs synchronously on the calling thread. Example: with keys {a, b} and a new list
     * of a and c, retainAll leaves {a}, the listener receives 1, and the dispatched diff removes
     * b's row.
     */
    public void submitList(List<RecentItem> newItems) {
        // Snapshot the pre-swap list; the diff compares it against the new list.
        List<RecentItem> oldItems = new ArrayList<>(items);
        DiffUtil.DiffResult diff =
                DiffUtil.calculateDiff(new RecentWorkDiffCallback(oldItems, newItems));
        items.clear();
        items.addAll(newItems);
        Set<String> currentKeys = new HashSet<>();
        for (RecentItem item : items) {
            currentKeys.add(item.getUri());
        }
        selectedKeys.retainAll(currentKeys);
        // Only an empty list forces selection mode off. A non-empty list keeps the mode even if
        // every selected key was dropped.
        if (items.isEmpty()) {
            selectionMode = false;
            selectedKeys.clear();
        }
        // Dispatch comes after items holds the new list, because RecyclerView may rebind rows
        // during dispatch and those binds must read the new data.
        diff.dispatchUpdatesTo(this);
        listener.onSelectionCountChanged(selectedKeys.size());
    }

    // Items are matched by uri; their contents by last-modified value and display name.
    private static final class RecentWorkDiffCallback extends DiffUtil.Callback {
        private final List<RecentItem> oldList;
        private final List<RecentItem> newList;

        RecentWorkDiffCallback(List<RecentItem> oldList, List<RecentItem> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        /**
         * A matching uri means the same item, so a reordered item is reported as a move and keeps
         * its view.
         */
        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition).getUri()
                    .equals(newList.get(newItemPosition).getUri());
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            RecentItem oldItem = oldList.get(oldItemPosition);
            RecentItem newItem = newList.get(newItemPosition);
            return oldItem.getLastModified() == newItem.getLastModified()
                    && oldItem.getDisplayName().equals(newItem.getDisplayName());
        }
    }

    public List<RecentItem> getItems() {
        // Returns a copy, so callers cannot change the adapter's list.
        return new ArrayList<>(items);
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * True when the list is not empty and every item is selected.
     */
    public boolean isAllSelected() {
        return !items.isEmpty() && selectedKeys.size() == items.size();
    }

    /**
     * Items in the adapter in their visual order, filtered to the currently-selected keys.
     */
    public List<RecentItem> getSelectedItems() {
        List<RecentItem> result = new ArrayList<>();
        for (RecentItem item : items) {
            if (selectedKeys.contains(item.getUri())) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Does nothing when already in the mode, which keeps the current selection. Otherwise it
     * rebinds every row with the payload so the selection icons appear.
     */
    public void enterSelectionMode() {
        if (selectionMode) {
            return;
        }
        selectionMode = true;
        selectedKeys.clear();
        notifySelectionChanged();
        listener.onSelectionCountChanged(0); // adapter enters selection mode without selecting
    }

    /**
     * Clears the keys and hides every icon. The listener hears 0 only when the mode actually
     * changes.
     */
    public void exitSelectionMode() {
        if (!selectionMode) {
            return;
        }
        selectionMode = false;
        selectedKeys.clear();
        notifySelectionChanged();
        listener.onSelectionCountChanged(0);
    }

    /**
     * Enters the mode first if needed, which already reports 0, so the listener can receive two
     * calls in a row. It then flips between all and none: with 3 items and 3 keys it clears to 0;
     * with 3 items and 1 key it selects all 3. On an empty list nothing is added and the count
     * stays 0.
     */
    public void toggleSelectAll() {
        if (!selectionMode) {
            enterSelectionMode();
        }
        if (isAllSelected()) {
            selectedKeys.clear();
        } else {
            selectedKeys.clear();
            for (RecentItem item : items) {
                selectedKeys.add(item.getUri());
            }
        }
        notifySelectionChanged();
        listener.onSelectionCountChanged(selectedKeys.size());
    }

    private void onItemClick(RecentWorkViewHolder holder, View view) {
        int position = holder.getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        RecentItem item = items.get(position);
        if (selectionMode) {
            toggleSelection(item);
        } else {
            listener.onRecentWorkClick(item);
        }
    }

    /**
     * Returning true consumes the long-press so no click follows it; with no position it returns
     * false and the event is not consumed. The first long-press starts the mode with only that
     * item selected and reports 1; later long-presses toggle just as taps do.
     */
    private boolean onItemLongClick(RecentWorkViewHolder holder, View view) {
        int position = holder.getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        if (!selectionMode) {
            selectionMode = true;
            selectedKeys.clear();
            selectedKeys.add(items.get(position).getUri());
            notifySelectionChanged();
            listener.onSelectionCountChanged(1);
        } else {
            toggleSelection(items.get(position));
        }
        return true;
    }

    private void toggleSelection(RecentItem item) {
        String key = item.getUri();
        // Set.add returns false when the key is already present, and that result decides the
        // removal.
        if (!selectedKeys.add(key)) {
            selectedKeys.remove(key);
        }
        // Only the row found by indexOf is rebound with the payload, so the other rows and the
        // images are left alone.
        int position = items.indexOf(item);
        if (position != -1) {
            notifyItemChanged(position, selectionPayload);
        }
        listener.onSelectionCountChanged(selectedKeys.size());
    }

    /**
     * Rebinds every row with the payload so the icon visibility follows selectionMode. An empty
     * list is skipped because there is no range to notify.
     */
    private void notifySelectionChanged() {
        if (items.isEmpty()) {
            return;
        }
        notifyItemRangeChanged(0, items.size(), selectionPayload);
    }

    /**
     * Icon visibility follows the mode and the icon drawable follows membership. setActivated
     * mirrors membership into the view's activated state.
     */
    private void bindSelection(RecentWorkViewHolder holder, RecentItem item) {
        boolean selected = selectedKeys.contains(item.getUri());
        holder.selectionIcon.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        holder.selectionIcon.setImageResource(
                selected ? R.drawable.ic_recent_item_selected : R.drawable.ic_recent_item_unselected
        );
        holder.itemView.setActivated(selected);
    }

    /**
     * Holds the thumbnail and selection icon views, found once per inflated row.
     */
    static final class RecentWorkViewHolder extends RecyclerView.ViewHolder {
        final AppCompatImageView thumbnail;
        final AppCompatImageView selectionIcon;

        RecentWorkViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.recent_work_image);
            selectionIcon = itemView.findViewById(R.id.recent_work_selection);
        }
    }
}

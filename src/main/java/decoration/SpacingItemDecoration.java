/*
 * Puts a fixed pixel gap to the left of every RecyclerView item except adapter position 0, so gaps
 * appear only between neighbours in a left-to-right strip.
 */
package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** Puts the given spacing, in px, before every item of a horizontal strip but the first. */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Only the left edge is set. With spacing 16, item 0 starts at x 0 and item 1 is pushed 16
        // px right; a view being removed reports position -1 and also gets 0.
        outRect.set(parent.getChildAdapterPosition(view) > 0 ? spacing : 0, 0, 0, 0);
    }
}

/*
 * Shows the user's recent works in a two-column grid, or an empty state when there are none.
 * Single items can be opened, shared or deleted from a per-item bottom sheet, and many items at
 * once through a selection mode driven by the adapter's callbacks. Loading and deleting run on one
 * background thread. Each request stamps a generation number, so only the latest result is applied
 * on the UI thread. onResume triggers a fresh load every time the screen returns to the
 * foreground, and toolbar, grid, empty views and snackbar visibility are switched here from
 * adapter state.
 */
package com.tordevik.smokearteffect;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import app.editor.options.RecentWorkAdapter;
import app.common.PremiumFacade;
import app.common.RecentWorks;
import background.BackgroundDrawable;
import feedback.ClickFeedback;
import model.RecentItem;
import androidx.core.graphics.Insets;

public class RecentActivity extends AppCompatActivity implements RecentWorkAdapter.SelectionListener {
    /**
     * One worker thread, so loads and deletes run strictly in the order they were submitted, and a
     * delete's re-read always follows its removal.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Kept as a single instance so removeCallbacks can cancel exactly the pending hide that
     * showSnackbar posted.
     */
    private final Runnable snackbarHider = this::hideSnackbar;

    private View rootView;
    private View normalToolbar;
    private View selectionToolbar;
    private View emptyContent;
    private View emptyCtaContainer;
    private View snackbar;
    private RecyclerView grid;
    private AppCompatImageButton moreButton;
    private AppCompatImageButton selectAllButton;
    private AppCompatImageButton shareButton;
    private AppCompatImageButton deleteButton;
    private TextView selectionTitle;
    /**
     * Created in setupRecycler and null until then, which is why exitSelectionMode and
     * onSelectionCountChanged check it.
     */
    private RecentWorkAdapter adapter;
    // Bumped for every load so results of outdated background loads are ignored.
    private int loadGeneration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Enabled ahead of super.onCreate so the window is set to draw behind the system bars
        // before any content is attached.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent);
        // bindViews must run first, because every later setup step reads the view fields it fills.
        bindViews();
        setupWindowColors();
        setupEdgeToEdge();
        setupRecycler();
        bindClickListeners();
        // Registered after setupRecycler because the back callback reads the adapter.
        registerBackHandler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, not only on create, so works saved or changed in other screens
        // appear when the user returns.
        reloadItems();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending hide so the runnable does not touch the view after destruction.
        // shutdownNow discards queued loads and attempts to interrupt a running one. Results
        // already posted to the UI thread are rejected by the isDestroyed check in the apply
        // methods.
        snackbar.removeCallbacks(snackbarHider);
        executor.shutdownNow();
        super.onDestroy();
    }

    private void bindViews() {
        rootView = findViewById(R.id.recent_root);
        normalToolbar = findViewById(R.id.recent_normal_toolbar);
        selectionToolbar = findViewById(R.id.recent_selection_toolbar);
        emptyContent = findViewById(R.id.recent_empty_content);
        emptyCtaContainer = findViewById(R.id.recent_empty_cta_container);
        snackbar = findViewById(R.id.recent_snackbar);
        grid = findViewById(R.id.recent_grid);
        moreButton = findViewById(R.id.recent_more_button);
        selectAllButton = findViewById(R.id.recent_select_all_button);
        shareButton = findViewById(R.id.recent_share_selected_button);
        deleteButton = findViewById(R.id.recent_delete_selected_button);
        selectionTitle = findViewById(R.id.recent_selection_title);
        rootView.setBackground(new BackgroundDrawable());
    }

    private void setupEdgeToEdge() {
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, insets) -> {
            // System bars and the display cutout are merged, so content clears a notch as well as
            // the status and navigation bars.
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            // Only vertical padding is set, and left and right stay zero. The insets are returned
            // unconsumed so descendants receive them too.
            view.setPadding(0, bars.top, 0, bars.bottom);
            return insets;
        });
        // Forces an inset pass now so the padding is right on first layout, without waiting for
        // the next system change.
        ViewCompat.requestApplyInsets(rootView);
    }

    private void setupWindowColors() {
        // A transparent status bar lets the backdrop show behind it, while the navigation bar
        // takes the screen background color. Both use light icons because the light appearance is
        // turned off.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(getColor(R.color.home_background));
        WindowInsetsControllerCompat controller =
                WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }

    private void setupRecycler() {
        adapter = new RecentWorkAdapter(this);
        // Two columns. SpacingItemDecoration relies on exactly this span count when it decides
        // left versus right column.
        grid.setLayoutManager(new GridLayoutManager(this, 2));
        // dpToPx converts 16 dp to pixels, e.g. 32 px at density 2.0.
        grid.addItemDecoration(new SpacingItemDecoration(dpToPx(16)));
        grid.setAdapter(adapter);
    }

    private void bindClickListeners() {
        findViewById(R.id.recent_back_button).setOnClickListener(this::onBackClicked);
        findViewById(R.id.recent_create_button).setOnClickListener(this::onCreateClicked);
        moreButton.setOnClickListener(this::onMoreClicked);
        findViewById(R.id.recent_selection_close).setOnClickListener(this::onSelectionCloseClicked);
        selectAllButton.setOnClickListener(this::onSelectAllClicked);
        shareButton.setOnClickListener(this::onShareSelectedClicked);
        deleteButton.setOnClickListener(this::onDeleteSelectedClicked);
    }

    private void registerBackHandler() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // In selection mode, back only leaves selection mode; otherwise it closes the
                // screen.
                if (adapter.isSelectionMode()) {
                    exitSelectionMode();
                } else {
                    finish();
                }
            }
        });
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onCreateClicked(View view) {
        ClickFeedback.play(view);
        startActivity(new Intent(this, MainActivity.class));
    }

    private void onMoreClicked(View view) {
        showMoreSheet();
    }

    private void onSelectionCloseClicked(View view) {
        exitSelectionMode();
    }

    private void onSelectAllClicked(View view) {
        // The adapter decides between selecting all and clearing; the toolbar icon is later chosen
        // from isAllSelected in onSelectionCountChanged.
        adapter.toggleSelectAll();
    }

    private void onShareSelectedClicked(View view) {
        List<RecentItem> selectedItems = adapter.getSelectedItems();
        // An empty selection is ignored; setViewEnabled also disables these buttons when the count
        // is zero.
        if (!selectedItems.isEmpty()) {
            shareItems(selectedItems);
        }
    }

    private void onDeleteSelectedClicked(View view) {
        List<RecentItem> selectedItems = adapter.getSelectedItems();
        if (!selectedItems.isEmpty()) {
            showDeleteConfirmation(selectedItems);
        }
    }

    /**
     * Each sheet action dismisses its dialog before acting, so the sheet does not stay above the
     * editor, share chooser or confirmation sheet that follows.
     */
    private void onEditItemClicked(BottomSheetDialog dialog, RecentItem item, View view) {
        dialog.dismiss();
        openEditor(item);
    }

    private void onSaveItemClicked(BottomSheetDialog dialog, View view) {
        dialog.dismiss();
        // Save only shows the confirmation snackbar; no file work happens here.
        showSnackbar();
    }

    private void onShareItemClicked(BottomSheetDialog dialog, RecentItem item, View view) {
        dialog.dismiss();
        shareItems(Collections.singletonList(item));
    }

    private void onDeleteItemClicked(BottomSheetDialog dialog, RecentItem item, View view) {
        dialog.dismiss();
        showDeleteConfirmation(Collections.singletonList(item));
    }

    private void onSelectItemsClicked(BottomSheetDialog dialog, View view) {
        dialog.dismiss();
        enterSelectionMode();
    }

    private void onShareAllClicked(BottomSheetDialog dialog, View view) {
        dialog.dismiss();
        // Acts on every item currently in the adapter, not just a selection.
        shareItems(adapter.getItems());
    }

    private void onDeleteAllClicked(BottomSheetDialog dialog, View view) {
        dialog.dismiss();
        showDeleteConfirmation(adapter.getItems());
    }

    private void confirmDeleteItems(BottomSheetDialog dialog, List<RecentItem> deleteItems, View deleteView) {
        dialog.dismiss();
        deleteItems(deleteItems);
    }

    /**
     * Runs from the show listener because the dialog's internal design_bottom_sheet frame is
     * looked up only once the dialog is shown. If it is missing, the behavior settings are
     * skipped.
     */
    private void configureBottomSheet(BottomSheetDialog dialog, DialogInterface dialogInterface) {
        FrameLayout sheet = dialog.findViewById(R.id.design_bottom_sheet);
        if (sheet != null) {
            // A transparent frame lets the inflated layout's own shape and background show.
            sheet.setBackgroundColor(Color.TRANSPARENT);
            BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(sheet);
            behavior.setFitToContents(true);
            behavior.setHideable(true);
            // Expanded state with skipCollapsed means a drag down hides the sheet instead of
            // stopping at a peek height.
            behavior.setSkipCollapsed(true);
            behavior.setDraggable(true);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        Window window = dialog.getWindow();
        if (window != null) {
            window.setNavigationBarColor(getColor(R.color.editor_sheet_surface));
            // Contrast enforcement exists only from API 29; turning it off stops the system from
            // laying a scrim over the sheet-colored navigation bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                window.setNavigationBarContrastEnforced(false);
            }
            WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightNavigationBars(false);
        }
    }

    private BottomSheetDialog createBottomSheetDialog() {
        BottomSheetDialog dialog =
                new BottomSheetDialog(this, R.style.EditorBottomSheetDialogTheme);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setDismissWithAnimation(true);
        return dialog;
    }

    private void showSheet(BottomSheetDialog dialog, View contentView) {
        dialog.setContentView(contentView);
        // The listener is set before show so configureBottomSheet runs on the first display.
        dialog.setOnShowListener(dialogInterface -> configureBottomSheet(dialog, dialogInterface));
        dialog.show();
    }

    private void showDeleteConfirmation(List<RecentItem> deleteItems) {
        // With nothing to delete, no sheet is opened.
        if (deleteItems.isEmpty()) {
            return;
        }
        // Copied so the list deleted on confirm is the one counted in the title, even if the
        // caller's list changes while the sheet is open.
        List<RecentItem> sheetDeleteItems = new ArrayList<>(deleteItems);
        BottomSheetDialog dialog = createBottomSheetDialog();
        View sheet = getLayoutInflater().inflate(
                R.layout.bottom_sheet_editor_confirmation,
                (ViewGroup) findViewById(android.R.id.content),
                false
        );
        TextView title = sheet.findViewById(R.id.editor_sheet_title);
        TextView description = sheet.findViewById(R.id.editor_sheet_description);
        Button confirm = sheet.findViewById(R.id.editor_sheet_confirm);
        Button cancel = sheet.findViewById(R.id.editor_sheet_cancel);

        // One item gets singular wording. Otherwise the count is formatted into the title, e.g. 3
        // items give the plural title with 3.
        if (sheetDeleteItems.size() == 1) {
            title.setText(R.string.recent_delete_image_title);
            description.setText(R.string.recent_delete_image_description);
        } else {
            title.setText(getString(R.string.recent_delete_images_title, sheetDeleteItems.size()));
            description.setText(R.string.recent_delete_images_description);
        }

        confirm.setText(R.string.recent_delete);
        cancel.setText(R.string.recent_cancel);
        sheet.findViewById(R.id.editor_sheet_close).setOnClickListener(view -> dialog.dismiss());
        cancel.setOnClickListener(view -> dialog.dismiss());
        // Only the confirm button deletes; close and cancel just dismiss.
        confirm.setOnClickListener(view -> confirmDeleteItems(dialog, sheetDeleteItems, view));

        showSheet(dialog, sheet);
    }

    private void showItemSheet(RecentItem item) {
        BottomSheetDialog dialog = createBottomSheetDialog();
        View sheet = getLayoutInflater().inflate(
                R.layout.bottom_sheet_recent_item,
                (ViewGroup) findViewById(android.R.id.content),
                false
        );
        AppCompatImageView preview = sheet.findViewById(R.id.recent_sheet_preview);
        // The preview loads the item's background URI with the app-wide placeholder options.
        ImageLoader.getInstance().displayImage(item.getBackgroundUri(), preview, ApplicationClass.getPlaceholderOptions());
        sheet.findViewById(R.id.recent_sheet_close).setOnClickListener(view -> dialog.dismiss());
        sheet.findViewById(R.id.recent_sheet_edit).setOnClickListener(view -> onEditItemClicked(dialog, item, view));
        sheet.findViewById(R.id.recent_sheet_save).setOnClickListener(view -> onSaveItemClicked(dialog, view));
        sheet.findViewById(R.id.recent_sheet_share).setOnClickListener(view -> onShareItemClicked(dialog, item, view));
        sheet.findViewById(R.id.recent_sheet_delete).setOnClickListener(view -> onDeleteItemClicked(dialog, item, view));
        showSheet(dialog, sheet);
    }

    private void showMoreSheet() {
        // No items means no bulk actions, so the sheet is not shown.
        if (adapter.getItemCount() == 0) {
            return;
        }
        BottomSheetDialog dialog = createBottomSheetDialog();
        View sheet = getLayoutInflater().inflate(
                R.layout.bottom_sheet_recent_more,
                (ViewGroup) findViewById(android.R.id.content),
                false
        );
        sheet.findViewById(R.id.recent_more_close).setOnClickListener(view -> dialog.dismiss());
        sheet.findViewById(R.id.recent_more_select).setOnClickListener(view -> onSelectItemsClicked(dialog, view));
        sheet.findViewById(R.id.recent_more_share_all).setOnClickListener(view -> onShareAllClicked(dialog, view));
        sheet.findViewById(R.id.recent_more_delete_all).setOnClickListener(view -> onDeleteAllClicked(dialog, view));
        showSheet(dialog, sheet);
    }

    private void openEditor(RecentItem item) {
        Intent intent = new Intent(this, MainActivity.class);
        // The editor gets the background URI as an extra and the content URI as ClipData. The
        // read-grant flag covers URIs in ClipData, giving MainActivity access to the content URI.
        intent.putExtra("editor_background_uri", item.getBackgroundUri());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setClipData(ClipData.newUri(getContentResolver(), getString(R.string.app_name), item.getContentUri()));
        startActivity(intent);
    }

    private void shareItems(List<RecentItem> items) {
        // Empty input returns early, which also keeps uris.get(0) below from failing.
        if (items.isEmpty()) {
            return;
        }
        List<Uri> uris = new ArrayList<>();
        for (RecentItem item : items) {
            uris.add(item.getContentUri());
        }

        Intent intent;
        // One URI uses ACTION_SEND with a single stream; two or more use ACTION_SEND_MULTIPLE with
        // an ArrayList of streams.
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(uris));
        }

        intent.setType("image/png");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // ClipData carries every URI, the first as its initial item and the rest appended, so
        // FLAG_GRANT_READ_URI_PERMISSION reaches all of them in the receiving app. E.g. three
        // items give one ClipData with three entries.
        ClipData clipData = ClipData.newUri(getContentResolver(), getString(R.string.app_name), uris.get(0));
        for (int i = 1; i < uris.size(); i++) {
            clipData.addItem(new ClipData.Item(uris.get(i)));
        }
        intent.setClipData(clipData);

        // If no app can handle the intent, the unavailable toast is shown instead of an empty
        // chooser.
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, R.string.recent_image_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            PremiumFacade.resetPremiumState();
            startActivity(Intent.createChooser(intent, getString(R.string.recent_share_chooser)));
        } catch (ActivityNotFoundException | SecurityException ignored) {
            Toast.makeText(this, R.string.recent_image_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    private void deleteItems(Collection<RecentItem> items) {
        // Copied so the background task works on a fixed list that later adapter changes cannot
        // alter.
        List<RecentItem> itemsToDelete = new ArrayList<>(items);
        exitSelectionMode();
        // Bumping the generation makes any reload still in flight stale, so only this delete's
        // re-read list reaches the adapter.
        int generation = ++loadGeneration;
        executor.execute(() -> deleteItemsInBackground(itemsToDelete, generation));
    }

    private void enterSelectionMode() {
        adapter.enterSelectionMode();
        normalToolbar.setVisibility(View.INVISIBLE);
        selectionToolbar.setVisibility(View.VISIBLE);
        // Sets the title and button states right away for the current selection count.
        onSelectionCountChanged(adapter.getSelectedItems().size());
    }

    private void exitSelectionMode() {
        // Tolerates a null adapter; the toolbars are reset either way.
        if (adapter != null) {
            adapter.exitSelectionMode();
        }
        normalToolbar.setVisibility(View.VISIBLE);
        selectionToolbar.setVisibility(View.GONE);
    }

    @Override
    public void onRecentWorkClick(RecentItem item) {
        showItemSheet(item);
    }

    @Override
    public void onSelectionCountChanged(int count) {
        // Counts arriving outside selection mode are ignored, so a late callback cannot bring the
        // selection toolbar back after exit.
        if (adapter == null || !adapter.isSelectionMode()) {
            return;
        }
        normalToolbar.setVisibility(View.INVISIBLE);
        selectionToolbar.setVisibility(View.VISIBLE);
        selectionTitle.setText(getString(R.string.recent_selected_count, count));
        // Zero selected disables share and delete and dims them to half opacity; any count above
        // zero re-enables them.
        setViewEnabled(shareButton, count > 0);
        setViewEnabled(deleteButton, count > 0);
        // When every item is selected, the icon and content description switch to the
        // clear-selection variant.
        boolean allSelected = adapter.isAllSelected();
        selectAllButton.setImageResource(allSelected
                ? R.drawable.ic_recent_select_all_selected
                : R.drawable.ic_recent_select_all);
        selectAllButton.setContentDescription(getString(allSelected
                ? R.string.recent_clear_selection
                : R.string.recent_select_all));
    }

    private void reloadItems() {
        // Each reload takes a new generation. If another load or delete starts first, this result
        // is discarded when it arrives.
        int generation = ++loadGeneration;
        executor.execute(() -> loadItemsInBackground(generation));
    }

    private void loadItemsInBackground(int generation) {
        // Runs on the executor thread; only the finished list is handed back to the UI thread.
        List<RecentItem> loadedItems = RecentWorks.getRecentItems(this);
        runOnUiThread(() -> applyReloadedItems(generation, loadedItems));
    }

    private void deleteItemsInBackground(List<RecentItem> items, int generation) {
        // Removal and the fresh read happen together on the worker, so the list applied afterwards
        // reflects the deletion.
        RecentWorks.removeItems(this, items);
        List<RecentItem> loadedItems = RecentWorks.getRecentItems(this);
        runOnUiThread(() -> applyLoadedItems(generation, loadedItems));
    }

    private void applyReloadedItems(int generation, List<RecentItem> items) {
        // Stale generations and finishing or destroyed activities are ignored. Views are not
        // touched after teardown, and an older result never overwrites a newer one.
        if (generation != loadGeneration || isFinishing() || isDestroyed()) {
            return;
        }
        applyLoadedItems(items);
    }

    private void applyLoadedItems(int generation, List<RecentItem> items) {
        // Same guard as applyReloadedItems, here for results produced by a delete.
        if (generation != loadGeneration || isFinishing() || isDestroyed()) {
            return;
        }
        applyLoadedItems(items);
    }

    private void applyLoadedItems(List<RecentItem> items) {
        // Empty state is recomputed after each submitted list.
        adapter.submitList(items);
        updateEmptyState();
    }

    private void updateEmptyState() {
        boolean hasItems = adapter.getItemCount() > 0;
        grid.setVisibility(hasItems ? View.VISIBLE : View.GONE);
        emptyContent.setVisibility(hasItems ? View.GONE : View.VISIBLE);
        emptyCtaContainer.setVisibility(hasItems ? View.GONE : View.VISIBLE);
        // INVISIBLE rather than GONE keeps the toolbar layout from shifting when the list empties.
        moreButton.setVisibility(hasItems ? View.VISIBLE : View.INVISIBLE);
        if (!hasItems) {
            // With no items there is nothing to select, so selection mode is closed.
            exitSelectionMode();
        }
    }

    private void showSnackbar() {
        // Cancels the pending hide and any running animation so repeated saves restart cleanly and
        // the 2500 ms timer starts over.
        snackbar.removeCallbacks(snackbarHider);
        snackbar.animate().cancel();
        // Starts transparent and 8 dp low, then fades in and slides up over 180 ms.
        snackbar.setAlpha(0f);
        snackbar.setTranslationY(dpToPx(8));
        snackbar.setVisibility(View.VISIBLE);
        snackbar.animate()
                .alpha(1f)
                .translationY(0f)
                .setDuration(180)
                .start();
        snackbar.postDelayed(snackbarHider, 2500);
    }

    private void hideSnackbar() {
        // Already hidden means there is nothing to animate.
        if (snackbar.getVisibility() != View.VISIBLE) {
            return;
        }
        // Fades out while sliding 8 dp down over 160 ms, then becomes GONE so it no longer takes
        // space or receives touches.
        snackbar.animate()
                .alpha(0f)
                .translationY(dpToPx(8))
                .setDuration(160)
                .withEndAction(() -> snackbar.setVisibility(View.GONE))
                .start();
    }

    private void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        // Disabled views are dimmed to 50% so the state is visible.
        view.setAlpha(enabled ? 1f : 0.5f);
    }

    private int dpToPx(int dp) {
        // Rounds dp times screen density, e.g. 8 dp at density 2.75 is 22 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Adds gutters for a two-column grid: half the spacing goes on each inner edge so the columns
     * are split by the full spacing, and every row after the first gets a top gap.
     */
    private static final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Views being removed have no adapter position and get no offsets.
            int position = parent.getChildAdapterPosition(view);
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Even positions are the left column because the span count is 2. E.g. with spacing 32
            // px, position 0 gets right 16 and top 0, and position 3 gets left 16 and top 32.
            boolean isLeftColumn = position % 2 == 0;
            outRect.left = isLeftColumn ? 0 : spacing / 2;
            outRect.right = isLeftColumn ? spacing / 2 : 0;
            outRect.top = position >= 2 ? spacing : 0;
        }
    }
}

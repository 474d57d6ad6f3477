/*
 * Robolectric tests that drive the recent-works screen end to end. Each test saves PNG works
 * through WorkFiles and RecentWorks, opens the activity, then taps grid items, toolbar buttons and
 * the sheets those taps raise. open sets the controller, activity and grid fields that every other
 * helper reads, so it must run before item, shown, title or click. The list loads off the main
 * thread, so waitFor polls through TestSupport until the adapter count and the empty view agree.
 * Sheets are reached through ShadowDialog.getLatestDialog, so each sheet call acts on whichever
 * dialog the previous click opened.
 */
package com.tordevik.smokearteffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.common.RecentWorks;
import app.editor.options.RecentWorkAdapter;
import model.RecentItem;

@RunWith(RobolectricTestRunner.class)
public class RecentActivityTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private ActivityController<RecentActivity> controller;
    private RecentActivity activity;
    private RecyclerView grid;

    @Before
    public void setUp() {
        // Points Pictures into the FileProvider's storage, clears its cached roots and installs an
        // empty media store, so each test's works resolve to content uris.
        WorkFiles.setUp();
    }

    @After
    public void tearDown() {
        // Tears down the process-wide ImageLoader so its configuration and loads do not carry into
        // the next test's activity.
        ImageLoader.getInstance().destroy();
    }

    /** Saves works, oldest first, as the editor's save does. */
    private List<Uri> works(int count) throws Exception {
        List<Uri> uris = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            uris.add(WorkFiles.work("IMG_" + i + ".png"));
            RecentWorks.addItem(app, uris.get(i));
            // Keeps the save times of consecutive works apart so the screen's newest-first order
            // follows the loop: works(3) is shown as IMG_2, IMG_1, IMG_0.
            Thread.sleep(2);
        }
        return uris;
    }

    /** Opens the screen and waits until its grid holds the given number of works. */
    private void open(int count) {
        // setup() runs create through resume and makes the window visible, but the grid's list
        // arrives later from a background load, hence the wait.
        controller = Robolectric.buildActivity(RecentActivity.class).setup();
        activity = controller.get();
        grid = activity.findViewById(R.id.recent_grid);
        waitFor(count);
    }

    private void waitFor(int count) {
        // Both conditions are needed: with count 0 the adapter is empty before any load, so the
        // empty view being VISIBLE (or GONE for a non-zero count) is what shows the screen has
        // applied its result.
        TestSupport.idleUntil(() -> grid.getAdapter().getItemCount() == count
                && activity.findViewById(R.id.recent_empty_content).getVisibility() == (count == 0 ? View.VISIBLE : View.GONE));
    }

    private List<String> shown() {
        List<String> uris = new ArrayList<>();
        // Reads the adapter's items rather than views, so rows not laid out still count; getUri
        // gives a string, which is why tests compare with uri.toString().
        for (RecentItem item : ((RecentWorkAdapter) grid.getAdapter()).getItems()) {
            uris.add(item.getUri());
        }
        return uris;
    }

    private View item(int position) {
        // Robolectric draws no frames, so the grid is measured and laid out by hand before asking
        // for a view holder; a position that is not laid out gives a null holder and a
        // NullPointerException here.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks a view of the latest sheet. */
    private void sheet(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        // Runs work the click posted, such as dismissing the sheet or showing a confirmation,
        // before the test looks at the next dialog.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.recent_selection_title)).getText().toString();
    }

    private Intent sharedIntent() {
        // Shares go through a chooser, so the send intent is unwrapped from EXTRA_INTENT;
        // getNextStartedActivity also consumes the intent, so each share can be read once.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void listShowsWorksNewestFirstDropsUnopenableAndImportsOnce() throws Exception {
        List<Uri> uris = works(3);
        // IMG_1's file is removed so its saved uri can no longer be opened, and the screen must
        // leave it out.
        new File(WorkFiles.folder(), "IMG_1.png").delete();
        // Gives the media store one row (id 7) served from IMG_0's bytes; the screen imports it as
        // EXTERNAL_CONTENT_URI/7 and lists it after the saved works.
        WorkFiles.MediaStoreStub.file = new File(WorkFiles.folder(), "IMG_0.png");
        open(3);
        String imported = MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/7";
        assertEquals(Arrays.asList(uris.get(2).toString(), uris.get(0).toString(), imported), shown());
        ImageView thumbnail = item(0).findViewById(R.id.recent_work_image);
        TestSupport.idleUntil(() -> thumbnail.getDrawable() != null);
        // Deleting a file while paused and resuming makes the screen rebuild its list: IMG_2 goes,
        // leaving IMG_0 and the imported row.
        controller.pause();
        new File(WorkFiles.folder(), "IMG_2.png").delete();
        controller.resume();
        waitFor(2);
        assertEquals(Arrays.asList(uris.get(0).toString(), imported), shown());
        // One recorded query across both loads: the media store is asked only once, with the app's
        // Pictures folder as a pattern ending in the % wildcard.
        assertEquals(Arrays.asList(Environment.DIRECTORY_PICTURES + "/" + app.getString(R.string.app_name) + "/%"), WorkFiles.MediaStoreStub.queries);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recent_more_button).getVisibility());
    }

    @Test
    public void emptyStateOffersCreateAndHidesMore() {
        open(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recent_empty_cta_container).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.recent_more_button).getVisibility());
        click(R.id.recent_create_button);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sheetEditOpensEditorWithTheWork() throws Exception {
        Uri uri = works(1).get(0);
        open(1);
        item(0).performClick();
        ImageView preview = ShadowDialog.getLatestDialog().findViewById(R.id.recent_sheet_preview);
        // The preview loads asynchronously; the test waits until it holds a bitmap.
        TestSupport.idleUntil(() -> preview.getDrawable() instanceof BitmapDrawable);
        sheet(R.id.recent_sheet_edit);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(uri.toString(), edit.getStringExtra("editor_background_uri"));
        // A read grant reaches a content uri only through the intent's data or ClipData, and the
        // uri travels here as a string extra, so the ClipData is checked too.
        assertTrue((edit.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(uri, edit.getClipData().getItemAt(0).getUri());
        // Builds the editor with this intent and checks that its canvas really shows the same
        // picture.
        assertEquals(uri.toString(), TestSupport.editorBackground(edit));
    }

    @Test
    public void sheetSaveShowsSnackbar() throws Exception {
        works(1);
        open(1);
        item(0).performClick();
        sheet(R.id.recent_sheet_save);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recent_snackbar).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sheetShareSendsTheImage() throws Exception {
        Uri uri = works(1).get(0);
        open(1);
        item(0).performClick();
        sheet(R.id.recent_sheet_share);
        // No installed app takes images yet, so sharing reports the image-unavailable toast
        // instead of starting a chooser.
        assertEquals(app.getString(R.string.recent_image_unavailable), ShadowToast.getTextOfLatestToast());
        WorkFiles.shareTarget("com.example.gallery");
        // The item is tapped again to raise a new sheet for the second try.
        item(0).performClick();
        sheet(R.id.recent_sheet_share);
        Intent share = sharedIntent();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void sheetDeleteAsksThenRemovesTheWork() throws Exception {
        List<Uri> uris = works(2);
        open(2);
        item(0).performClick();
        sheet(R.id.recent_sheet_delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.recent_delete_image_title), ((TextView) confirm.findViewById(R.id.editor_sheet_title)).getText().toString());
        // Nothing is removed until the confirmation is accepted.
        assertEquals(2, RecentWorks.getRecentItems(app).size());
        sheet(R.id.editor_sheet_confirm);
        waitFor(1);
        // Position 0 was the newest work, uris[1], so only uris[0] remains.
        assertEquals(Arrays.asList(uris.get(0).toString()), shown());
        assertEquals(1, RecentWorks.getRecentItems(app).size());
    }

    @Test
    public void moreSelectEntersSelectionMode() throws Exception {
        works(2);
        open(2);
        click(R.id.recent_more_button);
        sheet(R.id.recent_more_select);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recent_selection_toolbar).getVisibility());
        assertEquals("0 selected", title());
    }

    @Test
    public void moreShareAllSendsEveryImage() throws Exception {
        List<Uri> uris = works(2);
        WorkFiles.shareTarget("com.example.gallery");
        open(2);
        click(R.id.recent_more_button);
        sheet(R.id.recent_more_share_all);
        Intent share = sharedIntent();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // Streams follow the grid's newest-first order, uris[1] then uris[0].
        assertEquals(Arrays.asList(uris.get(1), uris.get(0)), share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void moreDeleteAllAsksThenRemovesAll() throws Exception {
        works(2);
        open(2);
        click(R.id.recent_more_button);
        sheet(R.id.recent_more_delete_all);
        assertEquals("Delete 2 images?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.editor_sheet_title)).getText().toString());
        sheet(R.id.editor_sheet_confirm);
        waitFor(0);
        assertTrue(RecentWorks.getRecentItems(app).isEmpty());
    }

    @Test
    public void longPressStartsSelectionAndTapsToggle() throws Exception {
        works(2);
        open(2);
        // performLongClick is true only when a listener consumed it; the long press enters
        // selection mode with that item selected and activated.
        assertTrue(item(0).performLongClick());
        assertEquals("1 selected", title());
        assertTrue(item(0).isActivated());
        item(1).performClick();
        assertEquals("2 selected", title());
        // Tapping both again deselects them but keeps selection mode, with share and delete
        // disabled at 0 selected.
        item(0).performClick();
        item(1).performClick();
        assertEquals("0 selected", title());
        assertFalse(item(0).isActivated());
        assertFalse(activity.findViewById(R.id.recent_share_selected_button).isEnabled());
        assertFalse(activity.findViewById(R.id.recent_delete_selected_button).isEnabled());
        // None of the taps in selection mode started an activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void selectAllSelectsAllThenNone() throws Exception {
        works(3);
        open(3);
        item(1).performLongClick();
        // Select all toggles: from 1 selected it selects all 3, and pressed again it clears the
        // selection.
        click(R.id.recent_select_all_button);
        assertEquals("3 selected", title());
        assertTrue(item(2).isActivated());
        click(R.id.recent_select_all_button);
        assertEquals("0 selected", title());
    }

    @Test
    public void selectionShareSendsTheSelectedImages() throws Exception {
        List<Uri> uris = works(3);
        WorkFiles.shareTarget("com.example.gallery");
        open(3);
        item(0).performLongClick();
        item(2).performClick();
        click(R.id.recent_share_selected_button);
        // Positions 0 and 2 hold uris[2] and uris[0], sent in grid order.
        assertEquals(Arrays.asList(uris.get(2), uris.get(0)), sharedIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void selectionDeleteAsksThenRemovesTheSelected() throws Exception {
        List<Uri> uris = works(3);
        open(3);
        item(0).performLongClick();
        item(2).performClick();
        click(R.id.recent_delete_selected_button);
        // Confirms in the dialog the delete button raised; afterwards only uris[1] is left and the
        // normal toolbar is back.
        sheet(R.id.editor_sheet_confirm);
        waitFor(1);
        assertEquals(Arrays.asList(uris.get(1).toString()), shown());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recent_normal_toolbar).getVisibility());
    }

    @Test
    public void backLeavesSelectionThenCloses() throws Exception {
        works(1);
        open(1);
        item(0).performLongClick();
        // The first back only ends selection mode and clears the highlight; the second finishes
        // the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.recent_selection_toolbar).getVisibility());
        assertFalse(item(0).isActivated());
        assertFalse(activity.isFinishing());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }
}

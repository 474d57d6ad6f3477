/*
 * Tests the editor's toolbar menu end to end under Robolectric: item visibility tied to the SDK's
 * premium and purchase state, the SDK screens and intents each item opens, the media permission
 * flow, reset and saving. Each test opens MainActivity through editor(), which waits for the
 * default background and text. Menu actions go through performIdentifierAction as a tap would. The
 * save tests run with FinishingScanner, which finishes the media scan at once so the saved file's
 * uri reaches recent works, and they check the file, its preview and the thread that drew it.
 */
package com.tordevik.smokearteffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telriro.premiumhelper.e_2;
import com.xiaopo.flying.sticker.new_.StickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import adapters.BackgroundAdapter;
import app.common.RecentWorks;
import com.xiaopo.flying.sticker.new_.TextSticker;
import helpers.ImageSize;

@RunWith(RobolectricTestRunner.class)
public class EditorMenuTest {
    /**
     * The single permission the library and save actions ask for before touching the user's
     * pictures.
     */
    private static final String MEDIA = Manifest.permission.READ_MEDIA_IMAGES;
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    /** Stands in for the platform's scanner finishing: it reports the file's content uri. */
    @Implements(MediaScannerConnection.class)
    public static class FinishingScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            // Completes each path synchronously on the caller's thread, handing back the uri
            // WorkFiles gives for the file, so the saving code's scan callback runs without a real
            // scanner.
            for (String path : paths) {
                callback.onScanCompleted(path, WorkFiles.uri(new File(path)));
            }
        }
    }

    @Before
    public void setUp() {
        // WorkFiles prepares the picture folder and uris that the save tests compare against; the
        // SDK call before it is repeated in tearDown.
        e_2.a0().q0();
        WorkFiles.setUp();
    }

    @After
    public void tearDown() {
        e_2.a0().q0();
        // Destroys the image loader singleton so the next test's application can start it afresh.
        ImageLoader.getInstance().destroy();
    }

    /** Opens the editor and waits for its default background and text. */
    private MainActivity editor() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity editor = controller.get();
        // Three seconds of looper time let start-up work finish. Loading is asynchronous, so the
        // test then idles until the background is a bitmap and exactly the default text sticker
        // exists, plus 100 ms more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ImageView background = editor.findViewById(R.id.main_canvas_background_image);
        TestSupport.idleUntil(() -> background.getDrawable() instanceof BitmapDrawable && stickers(editor).size() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return editor;
    }

    private static List<?> stickers(MainActivity editor) {
        // Reads the StickerView's private stickers list by reflection, since the tests need its
        // size and contents.
        return ReflectionHelpers.getField(editor.findViewById(R.id.stickerView), "stickers");
    }

    private static Menu menu(MainActivity editor) {
        return ((Toolbar) editor.findViewById(R.id.toolbar)).getMenu();
    }

    private static void select(MainActivity editor, int id) {
        // Runs the item's action as a tap on it would, without opening the overflow menu.
        menu(editor).performIdentifierAction(id, 0);
    }

    @Test
    public void itemsFollowAdsManagerOnEveryResume() {
        MainActivity editor = editor();
        Menu menu = menu(editor);
        assertTrue(menu.findItem(R.id.menu_remove_ads).isVisible());
        assertTrue(menu.findItem(R.id.menu_premium).isVisible());
        // Marking the user purchased and premium hides both items only after a pause and resume,
        // so visibility is set on resume.
        e_2.a0().setPurchased(true);
        e_2.a0().setPremium(true);
        controller.pause().resume();
        assertFalse(menu.findItem(R.id.menu_remove_ads).isVisible());
        assertFalse(menu.findItem(R.id.menu_premium).isVisible());
        assertEquals(app.getString(R.string.menu_privacy_settings), menu.findItem(R.id.menu_suppress_notification).getTitle());
        // After the call setUp also makes, a further resume shows both items again and the
        // settings item goes back to main_settings, so the menu follows the state at each resume.
        e_2.a0().q0();
        controller.pause().resume();
        assertTrue(menu.findItem(R.id.menu_remove_ads).isVisible());
        assertTrue(menu.findItem(R.id.menu_premium).isVisible());
        assertEquals(app.getString(R.string.main_settings), menu.findItem(R.id.menu_suppress_notification).getTitle());
    }

    @Test
    public void removeAdsOpensUpgrade() {
        MainActivity editor = editor();
        select(editor, R.id.menu_remove_ads);
        // Remove ads starts UpgradeActivity directly rather than going through the SDK promo.
        assertEquals(UpgradeActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void premiumShowsPromo() {
        select(editor(), R.id.menu_premium);
        // In the test environment the SDK reports its promo, settings and policy screens as toasts
        // with these texts.
        assertEquals("Promo: editor_menu", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void suppressNotificationOpensSettings() {
        select(editor(), R.id.menu_suppress_notification);
        assertEquals("Settings", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacyPolicyShowsPolicy() {
        select(editor(), R.id.menu_privacy_policy);
        assertEquals("Privacy policy", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void removeWatermarkShowsPromo() {
        select(editor(), R.id.menu_remove_watermark);
        assertEquals("Promo: remove_watermark", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareLinkOpensChooserWithAppLink() {
        MainActivity editor = editor();
        select(editor, R.id.share_link);
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + app.getPackageName()));
    }

    /** Answers the pending permission request as the platform does. */
    private static void answer(MainActivity editor, boolean granted) {
        // The permission screen counts as a started activity and is taken off the queue here, so
        // later getNextStartedActivity calls see only the editor's own starts.
        ShadowActivity.PermissionsRequest request = shadowOf(editor).getLastRequestedPermission();
        // The request itself shows as the platform's permission screen.
        shadowOf(editor).getNextStartedActivity();
        assertEquals(MEDIA, request.requestedPermissions[0]);
        // The grant is made on the application before the result is delivered, so a permission
        // check inside the activity agrees with the answer it receives.
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MEDIA);
        }
        editor.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void libraryAsksForPermissionAndOpensRecentWorks() {
        MainActivity editor = editor();
        select(editor, R.id.action_library);
        answer(editor, false);
        // A refusal shows an explaining alert with a settings button and a cancel button, and
        // starts no activity.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.pn_video_export_storage_fail), ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(app.getString(R.string.pn_privacy_prompt), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(app.getString(R.string.pn_system_info), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(app.getString(R.string.gallery_access_cancel), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertNull(shadowOf(editor).getNextStartedActivity());

        // Once the permission is held, the library skips the request and opens RecentActivity
        // directly.
        shadowOf(app).grantPermissions(MEDIA);
        select(editor, R.id.action_library);
        assertEquals(RecentActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resetClearsTheCanvasAndShowsHomeTab() {
        MainActivity editor = editor();
        View canvas = editor.findViewById(R.id.main_canvas_frame);
        int width = canvas.getLayoutParams().width;
        int height = canvas.getLayoutParams().height;
        ImageView background = editor.findViewById(R.id.main_canvas_background_image);
        StickerView stickerView = editor.findViewById(R.id.stickerView);
        editor.findViewById(R.id.toolbar_bottom_pattern).performClick();
        // Changes border, ratio, overlay colour, text and pattern together so that reset must undo
        // each of them; the text pick adds a second sticker.
        editor.onBorderSelected(2);
        editor.onRatioSelected(new ImageSize(16, 9), 2);
        editor.onOverlayColorSelected(3, "#FF0000");
        editor.onTextSelected(0);
        editor.onPatternSelected(2);
        // The pattern picture is 60 px high and the default background 120, so the bitmap height
        // shows which one is loaded.
        TestSupport.idleUntil(() -> stickers(editor).size() == 2
                && ((BitmapDrawable) background.getDrawable()).getBitmap().getHeight() == 60);
        assertNotEquals(width, canvas.getLayoutParams().width);

        // Reset must restore one default text sticker, no border view, the first canvas size, no
        // tint with a white overlay colour, and the background strip and title.
        select(editor, R.id.action_reset);
        TestSupport.idleUntil(() -> background.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) background.getDrawable()).getBitmap().getHeight() == 120);
        List<?> stickers = stickers(editor);
        assertEquals(1, stickers.size());
        assertEquals(app.getString(R.string.default_text), ((TextSticker) stickers.get(0)).getText());
        // The border view carries this tag, so its absence means the border was removed.
        assertNull(canvas.findViewWithTag("image_layout_remove"));
        assertEquals(width, canvas.getLayoutParams().width);
        assertEquals(height, canvas.getLayoutParams().height);
        assertNull(background.getColorFilter());
        assertEquals(Color.WHITE, (int) ReflectionHelpers.getField(stickerView, "overlayColor"));
        RecyclerView strip = editor.findViewById(R.id.main_tool_recyclerview);
        assertTrue(strip.getAdapter() instanceof BackgroundAdapter);
        assertEquals(app.getString(R.string.home_txt_background), ((TextView) editor.findViewById(R.id.home_tab_text)).getText().toString());
    }

    /** Waits for the saved picture's preview and checks the file, the scan and the recent works. */
    private void assertSavedAndPreviewed(MainActivity editor) {
        // Saving finishes off the main thread, so the looper is run until the preview activity has
        // been started.
        TestSupport.idleUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent preview = shadowOf(editor).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        File file = new File(preview.getStringExtra("image_path"));
        assertEquals(WorkFiles.folder(), file.getParentFile());
        // File names are IMG_, eight digits, an underscore, six digits and .png.
        assertTrue(file.getName(), file.getName().matches("IMG_\\d{8}_\\d{6}\\.png"));
        // The decoded picture is as wide as the on-screen canvas frame, so the canvas is captured
        // at its displayed size.
        assertEquals(editor.findViewById(R.id.main_canvas_frame).getWidth(), BitmapFactory.decodeFile(file.getPath()).getWidth());
        // The uri the scanner reports must become the newest recent work.
        assertEquals(WorkFiles.uri(file), RecentWorks.getRecentItems(app).get(0).getContentUri());
    }

    @Test
    @Config(shadows = FinishingScanner.class)
    public void saveCapturesCanvasAndOpensPreview() {
        shadowOf(app).grantPermissions(MEDIA);
        MainActivity editor = editor();
        // Records the threads that draw the canvas: views may be drawn on the main thread only.
        List<Thread> drawnOn = new CopyOnWriteArrayList<>();
        ((ViewGroup) editor.findViewById(R.id.main_canvas_frame)).addView(new View(editor) {
            @Override
            public void draw(Canvas canvas) {
                drawnOn.add(Thread.currentThread());
                super.draw(canvas);
            }
        });
        // One idle pass draws the added view once before saving, so its draw thread is recorded
        // even when the capture itself draws nothing new.
        shadowOf(Looper.getMainLooper()).idle();
        select(editor, R.id.action_save);
        assertSavedAndPreviewed(editor);
        // Every recorded draw, from layout and from the capture, must have run on the main
        // looper's thread.
        assertEquals(Set.of(Looper.getMainLooper().getThread()), Set.copyOf(drawnOn));
    }

    @Test
    public void saveThatCannotBeWrittenShowsAnErrorAndHidesTheProgress() throws IOException {
        shadowOf(app).grantPermissions(MEDIA);
        MainActivity editor = editor();
        // A file stands where the app's folder in Pictures should be, so no picture can be written.
        File folder = WorkFiles.folder();
        // Deleting the folder and putting a plain file with its name in its place makes any write
        // inside it fail.
        assertTrue(folder.delete() && folder.createNewFile());
        select(editor, R.id.action_save);
        TestSupport.idleUntil(() -> app.getString(R.string.main_save_failed).equals(ShadowToast.getTextOfLatestToast()));
        // On failure the progress bar is hidden again and no preview is started.
        assertEquals(View.GONE, editor.findViewById(R.id.toolspanel_progressbar).getVisibility());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    @Config(shadows = FinishingScanner.class)
    public void saveWithoutPermissionRequestsItFirst() {
        MainActivity editor = editor();
        select(editor, R.id.action_save);
        // Idling lets the save action issue its permission request before answer reads it; the
        // grant then resumes the same save through to the preview.
        shadowOf(Looper.getMainLooper()).idle();
        answer(editor, true);
        assertSavedAndPreviewed(editor);
    }
}

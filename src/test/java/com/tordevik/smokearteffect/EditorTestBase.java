/*
 * Shared fixture for editor tests: before each test it opens Home, clicks the first grid tile,
 * checks that the started intent targets MainActivity, then builds MainActivity from that same
 * intent. Subclasses drive the editor through view lookups, clicks and pick, and each of these
 * runs the looper for 50 ms so posted work lands before the assertions. The touch helpers turn
 * view-local coordinates into window coordinates and send them through the activity. get reads
 * private fields by reflection so tests can inspect canvas and sticker state directly. tearDown
 * destroys the ImageLoader singleton so each test starts with a fresh loader.
 */
package com.tordevik.smokearteffect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xiaopo.flying.sticker.new_.StickerView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import com.xiaopo.flying.sticker.new_.Sticker;

/** Opens the editor from Home's create tile and waits for its default background and text. */
abstract class EditorTestBase {
    MainActivity activity;
    StickerView canvas;
    RecyclerView strip;

    @Before
    public void openEditor() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((RecyclerView) home.findViewById(R.id.home_style_grid)).getChildAt(0).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        canvas = view(R.id.stickerView);
        strip = view(R.id.main_tool_recyclerview);
        // Idles first so startup posts run, then polls until the canvas's private overlayBitmap is
        // set, then idles again so work posted after that also settles before the test body
        // starts.
        idle(1000);
        TestSupport.idleUntil(() -> get(canvas, "overlayBitmap") != null);
        idle(1000);
    }

    @After
    public void tearDown() {
        // ImageLoader is a singleton that outlives the activity, so destroying it here keeps one
        // test's loader state out of the next.
        ImageLoader.getInstance().destroy();
    }

    <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    static void idle(long ms) {
        // Advances Robolectric's paused main looper by ms of simulated time and runs every task
        // that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void click(int id) {
        view(id).performClick();
        idle(50);
    }

    /** Clicks item i of a strip, as a finger on its tile would. */
    static void pick(RecyclerView recycler, int i) {
        // Scrolls first because findViewHolderForAdapterPosition returns null for a position that
        // has no bound holder; the idle lets the scroll's layout pass happen.
        recycler.scrollToPosition(i);
        idle(50);
        recycler.findViewHolderForAdapterPosition(i).itemView.performClick();
        idle(50);
    }

    /** Dispatches a touch at (x, y) of the view to the activity's window. */
    void touch(View v, int action, float x, float y, long time) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // MotionEvent.obtain takes window coordinates here, so the view's offset in the window is
        // added to the local x and y. The down time is fixed at 0 and time is the event time, so
        // all events of one gesture share a down time. Dispatching through the activity lets the
        // normal touch path choose the target view.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, time, action, at[0] + x, at[1] + y, 0));
    }

    void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y, 0);
        // The 10 ms gap keeps the up after the down in event time.
        touch(v, MotionEvent.ACTION_UP, x, y, 10);
        idle(50);
    }

    void tapSticker(Sticker sticker) {
        // Aims at the centre of the sticker's mapped bounds, so the tap still lands on the sticker
        // after it has been moved.
        tap(canvas, sticker.mappedBounds().centerX(), sticker.mappedBounds().centerY());
    }

    int sheet(int id) {
        // Returns a BottomSheetBehavior state constant, such as STATE_EXPANDED or STATE_COLLAPSED,
        // for the sheet view with that id.
        return BottomSheetBehavior.from(view(id)).getState();
    }

    @SuppressWarnings("unchecked")
    List<Sticker> stickers() {
        // Reads the canvas's private field directly, so size and order follow the canvas's own
        // list and the last entry is the sticker added most recently.
        return (List<Sticker>) get(canvas, "stickers");
    }

    Sticker newest() {
        // Throws IndexOutOfBoundsException when the canvas holds no stickers.
        return stickers().get(stickers().size() - 1);
    }

    /** Waits until a loaded picture has added one more sticker. */
    Sticker awaitSticker(int before) {
        // before is a count taken earlier. For example, with only the default text present,
        // awaitSticker(1) waits until a second sticker appears and returns it.
        TestSupport.idleUntil(() -> stickers().size() > before);
        return newest();
    }

    static Object get(Object owner, String name) {
        try {
            // getDeclaredField looks only at the runtime class, not its superclasses, so the field
            // must be declared there; any lookup or access failure becomes an AssertionError that
            // fails the test.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Two pixels that tell the placeholder pictures apart. */
    static String pixels(Bitmap b) {
        // Joins the corner pixel and the centre pixel as hex ARGB, so an opaque black corner gives
        // ff000000 before the slash.
        return Integer.toHexString(b.getPixel(0, 0)) + "/" + Integer.toHexString(b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
    }

    static String assetPixels(String path) {
        try {
            return pixels(BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getAssets().open(path)));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    static String shown(ImageView image) {
        // Gives none when the view holds no bitmap drawable, so an empty image never matches any
        // pixel string.
        return image.getDrawable() instanceof BitmapDrawable ? pixels(((BitmapDrawable) image.getDrawable()).getBitmap()) : "none";
    }
}

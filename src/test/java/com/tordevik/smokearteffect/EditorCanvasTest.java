/*
 * Drives the open editor through the base class's helpers and checks what each bottom tab and each
 * strip pick does to the canvas. It covers the background image and overlay bitmap, frame and text
 * stickers, the border view, the pattern, the tint colour, the crop ratio with its centre-crop
 * matrix, the bottom sheets, and the order in which back steps out. Strip picks map position i to
 * asset number i + 1, so position 2 loads background_00003 and border position 1 loads border_2.
 */
package com.tordevik.smokearteffect;

import static com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED;
import static com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import adapters.BackgroundAdapter;
import adapters.BorderAdapter;
import adapters.ColorAdapter;
import adapters.EffectAdapter;
import adapters.FrameAdapter;
import adapters.PatternAdapter;
import adapters.TextStickerAdapter;
import com.xiaopo.flying.sticker.new_.BitmapSticker;
import com.xiaopo.flying.sticker.new_.Sticker;
import com.xiaopo.flying.sticker.new_.TextSticker;

/** The editor opens, switches tool tabs, and each strip pick changes the canvas. */
@RunWith(RobolectricTestRunner.class)
public class EditorCanvasTest extends EditorTestBase {
    /**
     * All eight bottom tabs. Each must be shown and clickable, and after any tab click only the
     * clicked one is tinted with fontColor.
     */
    private static final int[] TABS = {R.id.toolbar_bottom_home_tab, R.id.toolbar_bottom_frame_tab,
            R.id.toolbar_bottom_effect, R.id.toolbar_bottom_pattern, R.id.toolbar_bottom_border_tab,
            R.id.toolbar_bottom_text_tab, R.id.toolbar_bottom_sticker_tab, R.id.toolbar_bottom_color_tab};

    private ImageView background() {
        return view(R.id.main_canvas_background_image);
    }

    @Test
    public void opensWithMenuTabsAndStripThenLoadsBackgroundOneAndDefaultText() {
        Toolbar toolbar = view(R.id.toolbar);
        // Nine toolbar menu items, among them save. At start the strip shows backgrounds, the
        // canvas shows background 2 with its overlay, and it holds one unselected "Your Name" text
        // sticker.
        assertEquals(9, toolbar.getMenu().size());
        assertNotNull(toolbar.getMenu().findItem(R.id.action_save));
        for (int tab : TABS) {
            assertTrue(view(tab).isShown() && view(tab).hasOnClickListeners());
        }
        assertTrue(strip.getAdapter() instanceof BackgroundAdapter);
        assertEquals(assetPixels("frames/background_00002.png"), shown(background()));
        assertEquals(assetPixels("frames/over_background_00002.png"), pixels((Bitmap) get(canvas, "overlayBitmap")));
        assertEquals(1, stickers().size());
        assertEquals("Your Name", ((TextSticker) stickers().get(0)).getText());
        assertNull(canvas.getCurrentSticker());
    }

    @Test
    public void toolTabsColourTheirIconSetTitleAndStripAndShowAnAd() {
        // Tab, title, strip, its length and the picture its tile 1 shows.
        Object[][] tabs = {{R.id.toolbar_bottom_frame_tab, "Frame", FrameAdapter.class, 4, "frames/over_background_00002.png"},
                {R.id.toolbar_bottom_effect, "Crop", EffectAdapter.class, 11, null},
                {R.id.toolbar_bottom_pattern, "Pattern", PatternAdapter.class, 4, "pattern/pattern_00002.png"},
                {R.id.toolbar_bottom_border_tab, "Border", BorderAdapter.class, 4, "border/border_2.png"},
                {R.id.toolbar_bottom_sticker_tab, "Sticker", TextStickerAdapter.class, 3, "texts/text_00002.png"},
                {R.id.toolbar_bottom_color_tab, "Overlay color", ColorAdapter.class, 9, null},
                {R.id.toolbar_bottom_home_tab, "Background", BackgroundAdapter.class, 4, "frames/background_00002.png"},
                {R.id.toolbar_bottom_text_tab, "Text", BackgroundAdapter.class, 4, "frames/background_00002.png"}};
        for (Object[] t : tabs) {
            // The toast count is read before each click, so every tab switch must show exactly one
            // interstitial, which the test environment reports as a toast.
            int ads = ShadowToast.shownToastCount();
            click((int) t[0]);
            assertEquals(t[1], ((TextView) view(R.id.home_tab_text)).getText().toString());
            assertEquals(t[2], strip.getAdapter().getClass());
            assertEquals(t[3], strip.getAdapter().getItemCount());
            if (t[4] != null) {
                // Tile 1's picture is the first child of its item view; it loads asynchronously,
                // so the looper is run until the pixels match.
                ImageView tile = (ImageView) ((ViewGroup) strip.findViewHolderForAdapterPosition(1).itemView).getChildAt(0);
                TestSupport.idleUntil(() -> shown(tile).equals(assetPixels((String) t[4])));
            }
            for (int tab : TABS) {
                // The clicked tab gets fontColor and every other tab iconColorNormal, both applied
                // with SRC_ATOP so the colour replaces the icon's own.
                int colour = activity.getColor(tab == (int) t[0] ? R.color.fontColor : R.color.iconColorNormal);
                assertEquals(new PorterDuffColorFilter(colour, PorterDuff.Mode.SRC_ATOP), ((ImageView) view(tab)).getColorFilter());
            }
            assertEquals(ads + 1, ShadowToast.shownToastCount());
            assertEquals("Interstitial ad", ShadowToast.getTextOfLatestToast());
        }
        // Written after the loop because the text tab, clicked last, opens a dialog holding the
        // text_edit field.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.text_edit));
    }

    @Test
    public void backgroundZeroIsBlackAndBackgroundIShowsItsPictureAndOverlay() {
        // Position 0 is a plain black colour drawable with no overlay bitmap. Position 2 loads
        // background_00003 and its matching over_background_00003 asynchronously.
        pick(strip, 0);
        assertEquals(Color.BLACK, ((ColorDrawable) background().getDrawable()).getColor());
        assertNull(get(canvas, "overlayBitmap"));
        pick(strip, 2);
        TestSupport.idleUntil(() -> shown(background()).equals(assetPixels("frames/background_00003.png")) && get(canvas, "overlayBitmap") != null);
        assertEquals(assetPixels("frames/over_background_00003.png"), pixels((Bitmap) get(canvas, "overlayBitmap")));
    }

    @Test
    public void frameAddsPictureStickerFromItsOverlayFile() {
        click(R.id.toolbar_bottom_frame_tab);
        // Frame position 0 adds a picture sticker from over_background_00001 and selects it as the
        // current sticker.
        pick(strip, 0);
        Sticker frame = awaitSticker(1);
        assertEquals("assets://frames/over_background_00001.png", get(frame, "uri"));
        assertSame(frame, canvas.getCurrentSticker());
    }

    @Test
    public void readyTextAddsPictureStickerFromTexts() {
        click(R.id.toolbar_bottom_sticker_tab);
        // Ready-text position 2 becomes a bitmap sticker from texts/text_00003, not a TextSticker.
        pick(strip, 2);
        Sticker text = awaitSticker(1);
        assertTrue(text instanceof BitmapSticker);
        assertEquals("assets://texts/text_00003.png", get(text, "uri"));
    }

    @Test
    public void borderIsLaidOverTheCanvasAndZeroRemovesIt() {
        ViewGroup frame = view(R.id.main_canvas_frame);
        click(R.id.toolbar_bottom_border_tab);
        pick(strip, 1);
        // The border is appended as the canvas frame's last child and fills it in width.
        ImageView border = (ImageView) frame.getChildAt(frame.getChildCount() - 1);
        TestSupport.idleUntil(() -> shown(border).equals(assetPixels("border/border_2.png")));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, border.getLayoutParams().width);
        pick(strip, 0);
        // Position 0 detaches the border view, leaving the frame's two base children.
        assertEquals(2, frame.getChildCount());
        assertNull(border.getParent());
    }

    @Test
    public void patternReplacesTheBackgroundAndDropsTheOverlay() {
        click(R.id.toolbar_bottom_pattern);
        pick(strip, 2);
        TestSupport.idleUntil(() -> shown(background()).equals(assetPixels("pattern/pattern_00003.png")));
        assertNull(get(canvas, "overlayBitmap"));
        // Idles 50 ms so the resized canvas is laid out before its square shape is checked.
        idle(50);
        View frame = view(R.id.main_canvas_frame);
        assertEquals(frame.getHeight(), frame.getWidth());
    }

    @Test
    public void overlayColourTintsBackgroundAndOverlay() {
        click(R.id.toolbar_bottom_color_tab);
        pick(strip, 1);
        // Position 1's colour tints the background through MULTIPLY and is also stored as the
        // sticker canvas's overlayColor.
        assertEquals(new PorterDuffColorFilter(0xfff3271c, PorterDuff.Mode.MULTIPLY), background().getColorFilter());
        assertEquals(0xfff3271c, get(canvas, "overlayColor"));
    }

    @Test
    public void cropRatioResizesTheCanvasAndTheBackgroundCoversIt() {
        // The root frame's size bounds every ratio, so the expected canvas sizes are derived from
        // it.
        View root = view(R.id.main_root_frame);
        int w = root.getWidth();
        int h = root.getHeight();
        click(R.id.toolbar_bottom_effect);
        pick(strip, 2); // 1:1, limited by the height here
        assertCanvas(h, h);
        pick(strip, 9); // 16:9, limited by the width
        assertCanvas(w, (int) (w * 9 / 16f));
        pick(strip, 0); // original: the 90x120 picture's own shape
        assertCanvas((int) (h * 0.75), h);
        pick(strip, 1); // the screen's shape
        android.util.DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        assertCanvas((int) (h * screen.widthPixels / (float) screen.heightPixels), h);
    }

    private void assertCanvas(int width, int height) {
        View frame = view(R.id.main_canvas_frame);
        assertEquals(width, frame.getLayoutParams().width, 1);
        assertEquals(height, frame.getLayoutParams().height, 1);
        // The background must cover the canvas like centre-crop: the larger ratio wins and the
        // overflow is split evenly. For a 160x160 canvas, scale is max(1.78, 1.33) = 1.78, so the
        // 90x120 picture becomes 160x213 with x offset 0 and y offset about -26.7.
        float scale = Math.max(width / 90f, height / 120f);
        float[] m = new float[9];
        background().getImageMatrix().getValues(m);
        assertEquals(scale, m[Matrix.MSCALE_X], 0.05);
        // Sizes and offsets allow 1 px of rounding, the scale 0.05.
        assertEquals((width - 90 * scale) / 2, m[Matrix.MTRANS_X], 1);
        assertEquals((height - 120 * scale) / 2, m[Matrix.MTRANS_Y], 1);
    }

    @Test
    public void sheetsIgnoreDragsAndATapOnEmptyCanvasClearsTheSticker() {
        View sheet = view(R.id.second_bottom_sheet_layout);
        tapSticker(stickers().get(0));
        assertEquals(STATE_EXPANDED, sheet(R.id.second_bottom_sheet_layout));
        // Tapping the sticker expands the second sheet. A down followed by ten moves and then an
        // up drags across it, yet after a second of idling it must still be expanded.
        for (int i = 0; i <= 10; i++) {
            touch(sheet, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 50, 5 + 30 * i, 10 * i);
        }
        touch(sheet, MotionEvent.ACTION_UP, 50, 305, 120);
        idle(1000);
        assertEquals(STATE_EXPANDED, sheet(R.id.second_bottom_sheet_layout));
        // (2, 2) lies in a corner away from the default text sticker, so the tap lands on empty
        // canvas; it clears the selection and collapses the sheet.
        tap(canvas, 2, 2);
        assertNull(canvas.getCurrentSticker());
        assertEquals(STATE_COLLAPSED, sheet(R.id.second_bottom_sheet_layout));
    }

    private void back() {
        // Idles 500 ms after each back press so sheet animations and tab changes settle before
        // checks.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle(500);
    }

    @Test
    public void backClosesFirstSheetThenSecondThenGoesHomeThenExits() {
        click(R.id.toolbar_bottom_frame_tab);
        tapSticker(stickers().get(0));
        // Opening the text colour sub-menu and picking its first colour expands the first sheet on
        // top of the second, which sets up the four-step back order.
        click(R.id.sub_menu_text_color);
        pick(view(R.id.sub_menu_recyclerview), 0);
        assertEquals(STATE_EXPANDED, sheet(R.id.first_bottom_sheet_layout));
        back();
        assertEquals(STATE_COLLAPSED, sheet(R.id.first_bottom_sheet_layout));
        assertEquals(STATE_EXPANDED, sheet(R.id.second_bottom_sheet_layout));
        back();
        assertEquals(STATE_COLLAPSED, sheet(R.id.second_bottom_sheet_layout));
        assertTrue(strip.getAdapter() instanceof FrameAdapter);
        // With both sheets closed, back first returns from the frame strip to the background strip
        // and only the next back finishes the activity.
        back();
        assertTrue(strip.getAdapter() instanceof BackgroundAdapter);
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }
}

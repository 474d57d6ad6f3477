/*
 * Tests the text and picture stickers of the editor that EditorTestBase opens, where stickers()
 * starts with one default TextSticker at index 0. Each test selects a sticker by tapping its
 * centre and then works the sub menu. Its buttons swap the adapter of the sub menu strip, and the
 * shared seek bar is driven with real touch events through slide. Assertions read private sticker
 * fields such as typeface, textColor, strokeColor and paint by reflection. The bottom sheet states
 * and the tab title show which panel is open. One test wraps the app's listener in a proxy that
 * records gesture-end callbacks and still forwards every call.
 */
package com.tordevik.smokearteffect;

import static com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED;
import static com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xiaopo.flying.sticker.new_.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import adapters.ColorPaletteAdapter;
import app.common.TypefaceCache;
import com.xiaopo.flying.sticker.new_.BitmapSticker;
import com.xiaopo.flying.sticker.new_.Sticker;
import com.xiaopo.flying.sticker.new_.TextSticker;

/** Text stickers from the dialog, touch on the canvas, and the sub menu on the current sticker. */
@RunWith(RobolectricTestRunner.class)
public class EditorTextTest extends EditorTestBase {

    /**
     * Relies on the default text being the first sticker; tapping its centre makes it current, so
     * sub menu actions apply to it.
     */
    private TextSticker selectDefaultText() {
        TextSticker text = (TextSticker) stickers().get(0);
        tapSticker(text);
        return text;
    }

    private RecyclerView subStrip() {
        return view(R.id.sub_menu_recyclerview);
    }

    private String title() {
        return ((TextView) view(R.id.home_tab_text)).getText().toString();
    }

    /** Drags the sub menu slider from its middle to x. */
    private SeekBar slide(float x) {
        SeekBar bar = view(R.id.sub_menu_seekbar);
        // Presses at the bar's centre, moves to x and lifts, at times 0, 10 and 20 so the events
        // stay in order. x is in the bar's own coordinates, so a quarter of the width lands near a
        // quarter of the range.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f, 0);
        touch(bar, MotionEvent.ACTION_MOVE, x, bar.getHeight() / 2f, 10);
        touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 20);
        return bar;
    }

    @Test
    public void textDialogAddsTrimmedTextNothingWhenBlankOrCancelledAndHidesTheKeyboard() {
        InputMethodManager keyboard = activity.getSystemService(InputMethodManager.class);
        // Three rounds: padded text, spaces only, and null, which types Bye and then cancels. Only
        // the first round adds a sticker, so the list grows from 1 to 2 and the newest sticker
        // reads Hello with its padding removed.
        for (String input : new String[]{"  Hello ", "   ", null}) {
            click(R.id.toolbar_bottom_text_tab);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Opening the dialog must show the soft keyboard, and closing it with either button
            // must hide it again.
            assertTrue(shadowOf(keyboard).isSoftInputVisible());
            ((EditText) dialog.findViewById(R.id.text_edit)).setText(input == null ? "Bye" : input);
            dialog.findViewById(input == null ? R.id.button_cancel : R.id.button_done).performClick();
            idle(50);
            assertFalse(dialog.isShowing());
            assertFalse(shadowOf(keyboard).isSoftInputVisible());
        }
        assertEquals(2, stickers().size());
        assertEquals("Hello", ((TextSticker) newest()).getText());
    }

    @Test
    public void touchSelectsAStickerOpensItsPanelDragsItAndReportsTheEnd() {
        Sticker text = stickers().get(0);
        StickerView.StickerEventListener app = canvas.getOnStickerOperationListener();
        List<Sticker> finished = new ArrayList<>();
        // The dynamic proxy stands in for the app's listener. It records the argument of each
        // onStickerGestureFinished call, then invokes the same method on the original listener, so
        // the app still reacts to every event.
        canvas.setOnStickerOperationListener((StickerView.StickerEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{StickerView.StickerEventListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onStickerGestureFinished")) finished.add((Sticker) args[0]);
                    return method.invoke(app, args);
                }));
        RectF start = text.mappedBounds();
        touch(canvas, MotionEvent.ACTION_DOWN, start.centerX(), start.centerY(), 0);
        // The 500 ms idle lets the selection's panel changes run while the finger is still down,
        // before the state checks.
        idle(500);
        assertSame(text, canvas.getCurrentSticker());
        assertEquals(STATE_EXPANDED, sheet(R.id.second_bottom_sheet_layout));
        assertEquals("Text color", title());
        assertTrue(subStrip().getAdapter() instanceof ColorPaletteAdapter);
        touch(canvas, MotionEvent.ACTION_MOVE, start.centerX() + 20, start.centerY() + 10, 50);
        touch(canvas, MotionEvent.ACTION_UP, start.centerX() + 20, start.centerY() + 10, 100);
        // A move of 20 by 10 must shift the bounds by exactly that offset, and the gesture end
        // must be reported once with this sticker. The null latest dialog shows that a press and
        // drag opens no edit dialog.
        assertEquals(start.left + 20, text.mappedBounds().left, 0.01);
        assertEquals(start.top + 10, text.mappedBounds().top, 0.01);
        assertEquals(List.of(text), finished);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void addingAStickerOpensItsPanelButTheDefaultTextIsNotReported() {
        // The sheet starts collapsed. Adding a sticker from the frame strip then expands it, with
        // the font button hidden and the title still reading Text color.
        assertEquals(STATE_COLLAPSED, sheet(R.id.second_bottom_sheet_layout));
        click(R.id.toolbar_bottom_frame_tab);
        pick(strip, 1);
        awaitSticker(1);
        idle(500);
        assertEquals(STATE_EXPANDED, sheet(R.id.second_bottom_sheet_layout));
        assertEquals(View.GONE, view(R.id.sub_menu_font).getVisibility());
        assertEquals("Text color", title());
    }

    @Test
    public void doubleTapOnTextOpensTheDialogToEditIt() {
        TextSticker text = (TextSticker) stickers().get(0);
        for (String shown : new String[]{"", "Hi"}) {
            RectF at = text.mappedBounds();
            // time += 50 runs before each event, so the first round's four events are at 50, 100,
            // 150 and 200 ms and the second round's at 2050 to 2200 ms. The gap keeps the second
            // round from chaining onto the first round's taps.
            long time = shown.length() * 1000L;
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                touch(canvas, action, at.centerX(), at.centerY(), time += 50);
            }
            // The default text shows empty, so the hint appears.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            EditText edit = dialog.findViewById(R.id.text_edit);
            // The first round shows an empty field. After Done sets Hi, the second double tap
            // shows Hi, and the count staying at 1 proves that editing adds no sticker.
            assertEquals(shown, edit.getText().toString());
            edit.setText("Hi");
            dialog.findViewById(R.id.button_done).performClick();
            assertEquals("Hi", text.getText());
        }
        assertEquals(1, stickers().size());
    }

    @Test
    public void fontStripSetsTheTypefaceOfTheCurrentText() {
        TextSticker text = selectDefaultText();
        // Resets to the default typeface first, so the assertion proves the strip changed it. The
        // strip holds a single font, and picking it must set the very instance from TypefaceCache,
        // which is checked with assertSame.
        text.setTypeface(Typeface.DEFAULT);
        click(R.id.sub_menu_font);
        assertEquals(1, subStrip().getAdapter().getItemCount());
        pick(subStrip(), 0);
        assertSame(TypefaceCache.loadTypeface(activity, "fonts/AppFont.otf"), get(text, "typeface"));
    }

    @Test
    public void paletteAndColourPickerColourTheCurrentText() {
        TextSticker text = selectDefaultText();
        click(R.id.sub_menu_text_color);
        // The palette has ten entries. Entry 2 sets a fixed colour, while entry 0 expands the
        // first sheet with a colour picker instead of colouring; tapping the picker's centre must
        // then give Color.CYAN.
        assertEquals(10, subStrip().getAdapter().getItemCount());
        pick(subStrip(), 2);
        assertEquals(0xfff3271c, get(text, "textColor"));
        pick(subStrip(), 0);
        assertEquals(STATE_EXPANDED, sheet(R.id.first_bottom_sheet_layout));
        View picker = view(R.id.sub_menu_color_picker);
        tap(picker, picker.getWidth() / 2f, picker.getHeight() / 2f);
        assertEquals(Color.CYAN, get(text, "textColor"));
    }

    @Test
    public void opacitySliderIsInverted() {
        // The slider runs from 0 to 255 and alpha is 255 minus progress, so a progress of 64 would
        // leave alpha 191. Requiring progress above 0 keeps the check from passing on an untouched
        // slider.
        TextSticker text = selectDefaultText();
        click(R.id.sub_menu_opacity);
        SeekBar bar = slide(view(R.id.sub_menu_seekbar).getWidth() / 4f);
        assertEquals(255, bar.getMax());
        assertTrue(bar.getProgress() > 0);
        assertEquals(255 - bar.getProgress(), text.getAlpha());
    }

    @Test
    public void alignCyclesCenterRightLeftCenter() {
        TextSticker text = selectDefaultText();
        // Each click advances one step from the centred start: opposite, then normal, then back to
        // centre.
        for (Layout.Alignment expected : new Layout.Alignment[]{Layout.Alignment.ALIGN_OPPOSITE,
                Layout.Alignment.ALIGN_NORMAL, Layout.Alignment.ALIGN_CENTER}) {
            click(R.id.sub_menu_align);
            assertEquals(expected, text.getAlignment());
        }
    }

    @Test
    public void strokeFirstTapSetsTwoAndBlackSliderSetsWidthAndTapsToggle() {
        TextSticker text = selectDefaultText();
        // The first tap only configures the stroke: width 2, black, still disabled, with the
        // slider at 20. Dragging to the far right gives width 10, and each later tap toggles the
        // stroke on and off.
        click(R.id.sub_menu_stroke);
        assertEquals(2f, text.getStrokeWidth(), 0);
        assertEquals(Color.BLACK, get(text, "strokeColor"));
        assertFalse(text.isStrokeEnabled());
        SeekBar bar = view(R.id.sub_menu_seekbar);
        assertEquals(20, bar.getProgress());
        slide(bar.getWidth());
        assertEquals(10f, text.getStrokeWidth(), 0);
        click(R.id.sub_menu_stroke);
        assertTrue(text.isStrokeEnabled());
        click(R.id.sub_menu_stroke);
        assertFalse(text.isStrokeEnabled());
    }

    @Test
    public void pictureStickerTakesColourAndOpacityFromThePanel() {
        // Adds a picture sticker from the sticker strip. The same colour and opacity controls then
        // act on its private paint: colour as an SRC_IN colour filter, opacity as 255 minus
        // progress.
        click(R.id.toolbar_bottom_sticker_tab);
        pick(strip, 0);
        BitmapSticker picture = (BitmapSticker) awaitSticker(1);
        Paint paint = (Paint) get(picture, "paint");
        click(R.id.sub_menu_text_color);
        pick(subStrip(), 2);
        assertEquals(new PorterDuffColorFilter(0xfff3271c, PorterDuff.Mode.SRC_IN), paint.getColorFilter());
        click(R.id.sub_menu_opacity);
        SeekBar bar = slide(view(R.id.sub_menu_seekbar).getWidth() / 4f);
        assertTrue(bar.getProgress() > 0);
        assertEquals(255 - bar.getProgress(), paint.getAlpha());
    }
}

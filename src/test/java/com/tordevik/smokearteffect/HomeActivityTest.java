/*
 * Runs HomeActivity under Robolectric and checks its style grid, drawer, premium views and tile
 * clicks. Premium and purchased flags are set through e_2.a0() and reset both before and after
 * each test, so a test that turns them on leaves them off for the next. launch builds and starts
 * the activity. grid forces a very tall layout so every tile has a bound view holder. settle draws
 * the window repeatedly while advancing the clock so the drawer's motion finishes. Toasts and
 * started intents are read back from Robolectric's shadows.
 */
package com.tordevik.smokearteffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telriro.premiumhelper.e_2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The home screen as a user runs it: style pictures, drawer, premium state, tiles. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    @After
    public void resetPremium() {
        // Runs as both @Before and @After, so the flags are false at the start of every test even
        // if an earlier test set them and then failed.
        e_2.a0().setPremium(false);
        e_2.a0().setPurchased(false);
    }

    @After
    public void tearDown() {
        ImageLoader.getInstance().destroy();
    }

    private void launch() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
    }

    /** Lays the grid out tall enough to bind every tile. */
    private RecyclerView grid() {
        RecyclerView grid = home.findViewById(R.id.home_style_grid);
        // Measuring exactly 1080 by 100000 px binds holders for every position; at screen height,
        // findViewHolderForAdapterPosition returns null for tiles off screen.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100_000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 100_000);
        return grid;
    }

    private View view(int id) {
        return home.findViewById(id);
    }

    /** Robolectric draws no frames; draw the window as the clock runs, so the drawer slides and settles. */
    private void settle() {
        // 40 steps of 16 ms run 640 ms of clock, and the window is drawn into a 320 by 470 bitmap
        // at each step so the drawer's animation advances frame by frame.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            home.getWindow().getDecorView().draw(canvas);
        }
    }

    @Test
    public void styleTilesShowTheirPictures() {
        launch();
        // A decoded bitmap, not the failure shape. The window's own layout passes rebind the grid at
        // screen size: lay it out tall on each check.
        TestSupport.idleUntil(() -> {
            RecyclerView grid = grid();
            // Positions 1 to 70 are checked; position 0 is the create tile, which opens a blank
            // editor. The wait keeps polling while any of these images lacks a BitmapDrawable.
            for (int p = 1; p <= 70; p++) {
                ImageView image = grid.findViewHolderForAdapterPosition(p).itemView.findViewById(R.id.home_style_image);
                if (!(image.getDrawable() instanceof BitmapDrawable)) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void drawerItemsCloseTheDrawerAndRunTheirAction() {
        e_2.a0().setPurchased(true);
        launch();
        DrawerLayout drawer = (DrawerLayout) view(R.id.home_drawer_layout);
        int[] items = {R.id.home_drawer_rate, R.id.home_drawer_share, R.id.home_drawer_support, R.id.home_drawer_privacy,
                R.id.home_drawer_terms, R.id.home_drawer_personalized_ads, R.id.home_drawer_premium_card, R.id.home_drawer_recent};
        String[] toasts = {"Rating dialog", "Interstitial ad", "Rate dialog", "Upgrade screen", "About", "Native ad",
                "Promo: home_drawer", null};
        // Each round opens the drawer, clicks one item and expects the drawer closed and the toast
        // at the same index. ShadowToast.reset at the start of a round means the final null proves
        // the recent item showed no toast; that item instead starts RecentActivity.
        for (int i = 0; i < items.length; i++) {
            ShadowToast.reset();
            view(R.id.home_menu_button).performClick();
            settle();
            assertTrue(drawer.isDrawerOpen(Gravity.START));
            view(items[i]).performClick();
            settle();
            assertFalse(drawer.isDrawerOpen(Gravity.START));
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        Intent recent = shadowOf(home).getNextStartedActivity();
        assertEquals(RecentActivity.class.getName(), recent.getComponent().getClassName());

        // With the drawer open, the first back press only closes it and keeps the activity; the
        // second back press finishes it.
        view(R.id.home_menu_button).performClick();
        settle();
        home.getOnBackPressedDispatcher().onBackPressed();
        settle();
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(home.isFinishing());
        home.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void resumeShowsThePremiumState() {
        launch();
        assertEquals(View.VISIBLE, view(R.id.home_premium_button).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.home_drawer_premium_card).getVisibility());
        // Without premium, the upgrade button and premium card show, support has the plain label
        // and the ads option is hidden; the premium button shows the home promo toast.
        assertEquals("Customer support", ((TextView) view(R.id.home_drawer_support)).getText().toString());
        assertEquals(View.GONE, view(R.id.home_drawer_personalized_ads).getVisibility());
        view(R.id.home_premium_button).performClick();
        assertEquals("Promo: home", ShadowToast.getTextOfLatestToast());

        e_2.a0().setPremium(true);
        e_2.a0().setPurchased(true);
        // Pausing and resuming makes the screen pick up the new flags, switching every view to its
        // premium form.
        controller.pause().resume();
        assertEquals(View.GONE, view(R.id.home_premium_button).getVisibility());
        assertEquals(View.GONE, view(R.id.home_drawer_premium_card).getVisibility());
        assertEquals("VIP customer support", ((TextView) view(R.id.home_drawer_support)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.home_drawer_personalized_ads).getVisibility());
    }

    @Test
    public void tilesOpenTheEditor() throws Exception {
        launch();
        RecyclerView grid = grid();
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent create = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), create.getComponent().getClassName());
        // The create tile starts the editor with no extras at all.
        assertNull(create.getExtras());

        String[] expected = {"assets://frames/background_new_00005.webp", "assets://frames/background_00009.webp"};
        int[] positions = {5, 40};
        for (int i = 0; i < 2; i++) {
            grid().findViewHolderForAdapterPosition(positions[i]).itemView.performClick();
            Intent style = shadowOf(home).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), style.getComponent().getClassName());
            String uri = style.getStringExtra("editor_background_asset");
            assertEquals(expected[i], uri);
            home.getAssets().open(uri.substring("assets://".length())).close();
            assertEquals(uri, TestSupport.editorBackground(style));
        }
    }
}

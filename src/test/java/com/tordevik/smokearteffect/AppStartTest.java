/*
 * Launches the app through the launcher intent under Robolectric and checks that the resolved
 * entry is HomeActivity. It lays the home grid out in one pass and counts the style tiles. It also
 * gathers every visible text on screen, prints them and checks the version label. The application
 * object must already have started the image loader before the activity is built.
 */
package com.tordevik.smokearteffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a phone's launcher would and prints what the home screen shows; the README's
 * start command runs this class alone.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void tearDown() {
        // The image loader is a process-wide singleton; destroying it lets the next test's
        // application start it again from scratch.
        ImageLoader.getInstance().destroy();
    }

    @Test
    public void launcherIntentOpensHomeWithCreateTileAndSeventyStyles() {
        ApplicationClass app = (ApplicationClass) RuntimeEnvironment.getApplication();
        assertTrue(ImageLoader.getInstance().isInited());
        assertNotNull(ApplicationClass.getDefaultOptions());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first activity matching MAIN plus LAUNCHER inside this package is the one a phone's
        // launcher would open.
        ResolveInfo entry = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Activity home = Robolectric.buildActivity(HomeActivity.class,
                launcher.setClassName(app, entry.activityInfo.name)).setup().get();

        // A tall grid binds every tile at once.
        RecyclerView grid = home.findViewById(R.id.home_style_grid);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100_000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 100_000);
        // Counts only children that hold a home_style_image, so the create tile, which has none,
        // is left out of the count.
        int styles = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            styles += grid.getChildAt(i).findViewById(R.id.home_style_image) != null ? 1 : 0;
        }
        List<String> texts = new ArrayList<>();
        collectTexts(home.getWindow().getDecorView(), texts);
        System.out.println("Started " + entry.activityInfo.name + "\nShows: " + texts + "\nStyle tiles bound: " + styles);

        assertEquals(HomeActivity.class.getName(), entry.activityInfo.name);
        // 71 children are the create tile at position 0 plus 70 style tiles; the create tile is a
        // bare TextView showing home_create.
        assertEquals(71, grid.getChildCount());
        assertEquals(70, styles);
        assertEquals(app.getString(R.string.home_create), ((TextView) grid.getChildAt(0)).getText().toString());
        assertTrue(texts.contains("Version 1.2.7"));
    }

    /**
     * Walks the view tree depth first. A visible TextView, buttons included, is recorded and its
     * contents are not walked. Visibility is read only on the TextView itself, so a visible
     * TextView inside a hidden parent is still collected.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

/*
 * Runs PreviewActivity on an image prepared by WorkFiles and checks how the screen is opened,
 * shared and left. setUp creates the work file IMG_1.png, keeps both its Uri and its File, and
 * calls e_2.a0().q0() before each test. open attaches any intent to PreviewActivity, and the
 * no-argument form passes the file path. Share tests first expect a not-available toast, then
 * register a package through WorkFiles.shareTarget and expect an ACTION_SEND intent carrying the
 * work Uri. A RESULT_OK returned from the share chooser leads to a premium offer toast.
 */
package com.tordevik.smokearteffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telriro.premiumhelper.e_2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private File file;
    private Uri uri;

    @Before
    public void setUp() throws Exception {
        WorkFiles.setUp();
        uri = WorkFiles.work("IMG_1.png");
        file = new File(WorkFiles.folder(), "IMG_1.png");
        e_2.a0().q0();
    }

    @After
    public void tearDown() {
        ImageLoader.getInstance().destroy();
    }

    private Activity open(Intent intent) {
        // setClass replaces any component on the given intent, so callers only supply extras or
        // data.
        return Robolectric.buildActivity(PreviewActivity.class, intent.setClass(app, PreviewActivity.class)).setup().get();
    }

    private Activity open() {
        return open(new Intent().putExtra("image_path", file.getPath()));
    }

    @Test
    public void opensFromPathUriOrDataElseToastsAndCloses() {
        // Three ways to name the image: an image_path extra, a preview_image_uri extra holding the
        // Uri as a string, and a file Uri as the intent data. Each must show a bitmap and leave
        // the activity open, while an intent with none of them toasts the unavailable message and
        // finishes.
        for (Intent intent : new Intent[]{new Intent().putExtra("image_path", file.getPath()),
                new Intent().putExtra("preview_image_uri", uri.toString()), new Intent().setData(Uri.fromFile(file))}) {
            Activity preview = open(intent);
            ImageView image = preview.findViewById(R.id.preview_image);
            TestSupport.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable);
            assertFalse(preview.isFinishing());
        }
        Activity empty = open(new Intent());
        assertEquals(app.getString(R.string.preview_image_unavailable), ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());
    }

    /** Not installed: the toast names the app; installed: the share goes to that package. */
    private void sharesTo(int button, String pkg, String name) throws Exception {
        Activity preview = open();
        preview.findViewById(button).performClick();
        // Before the package is registered, a click only toasts the app name and starts nothing.
        assertEquals(name + " is not available.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(preview).getNextStartedActivity());
        WorkFiles.shareTarget(pkg);
        preview.findViewById(button).performClick();
        // The share is started for a result, so it is read back with
        // getNextStartedActivityForResult. Its stream extra must equal the work file's Uri.
        Intent share = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(pkg, share.getPackage());
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void facebookSharesToFacebookOrNamesIt() throws Exception {
        sharesTo(R.id.preview_share_facebook, "com.facebook.katana", "Facebook");
    }

    @Test
    public void whatsappSharesToWhatsappOrNamesIt() throws Exception {
        sharesTo(R.id.preview_share_whatsapp, "com.whatsapp", "WhatsApp");
    }

    @Test
    public void instagramSharesToInstagramOrNamesIt() throws Exception {
        sharesTo(R.id.preview_share_instagram, "com.instagram.android", "Instagram");
    }

    private ShadowActivity.IntentForResult shareMore(Activity preview) throws Exception {
        // Registers a share target package before clicking the more button, then returns the
        // started chooser together with its request code.
        WorkFiles.shareTarget("com.example.gallery");
        preview.findViewById(R.id.preview_share_more).performClick();
        return shadowOf(preview).getNextStartedActivityForResult();
    }

    @Test
    public void moreOpensChooser() throws Exception {
        Intent chooser = shareMore(open()).intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void comingBackFromShareAsksForPremiumOffer() throws Exception {
        Activity preview = open();
        // Sends RESULT_OK back for the chooser intent, as a finished share would, which must
        // produce the premium offer toast.
        shadowOf(preview).receiveResult(shareMore(preview).intent, Activity.RESULT_OK, null);
        assertEquals("Premium offer", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeReturnsToHome() {
        Activity preview = open();
        preview.findViewById(R.id.preview_home_button).performClick();
        Intent home = shadowOf(preview).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Home is started with FLAG_ACTIVITY_CLEAR_TOP, which clears activities stacked above an
        // existing Home, and the preview finishes itself.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(preview.isFinishing());
    }

    @Test
    public void backCloses() {
        Activity preview = open();
        preview.findViewById(R.id.preview_back_button).performClick();
        assertTrue(preview.isFinishing());
    }
}

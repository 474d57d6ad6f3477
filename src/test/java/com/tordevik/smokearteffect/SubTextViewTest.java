/*
 * Builds SubTextView directly in a bare Activity and checks its text, its one URLSpan, and that
 * clicking the span starts an ACTION_VIEW intent for the same address.
 */
package com.tordevik.smokearteffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.text.Spanned;
import android.text.style.URLSpan;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tordevik.smokearteffect.utils.SubTextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** SubTextView, inflated from code: the subscription text with a link that opens the store. */
@RunWith(RobolectricTestRunner.class)
public class SubTextViewTest {
    private static final String ADDRESS = "https://play.google.com/store/account/subscriptions";

    @After
    public void tearDown() {
        // Resets the ImageLoader singleton so its state does not reach the next test.
        ImageLoader.getInstance().destroy();
    }

    @Test
    public void showsSubscriptionInfoWithALinkThatOpensIt() {
        // The activity is the view's context, so the intent the span starts is recorded by its
        // shadow.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty attribute set: the text and link come from the view itself, not from layout
        // attributes.
        SubTextView view = new SubTextView(activity, Robolectric.buildAttributeSet().build());
        Spanned text = (Spanned) view.getText();
        assertEquals("Manage or cancel your subscriptions in your store account.", text.toString());
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertEquals(ADDRESS, links[0].getURL());

        // Taps reach the link through the movement method.
        assertTrue(view.getMovementMethod() instanceof LinkMovementMethod);
        // URLSpan.onClick starts an ACTION_VIEW intent for its URL from the view's context.
        links[0].onClick(view);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(ADDRESS, opened.getDataString());
    }
}

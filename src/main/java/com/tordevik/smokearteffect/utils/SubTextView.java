/*
 * A text view that, once inflated from layout XML, shows the subscription_info string rendered
 * from HTML and makes its links respond to taps.
 */
package com.tordevik.smokearteffect.utils;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.HtmlCompat;

import com.tordevik.smokearteffect.R;

public class SubTextView extends androidx.appcompat.widget.AppCompatTextView {

    public SubTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(attrs);
    }

    // Shows the subscription info as HTML with clickable links.
    private void setup(AttributeSet attrs) {
        // The subscriptions page address fills the string's format placeholder, and flag 0 selects
        // legacy HTML parsing.
        setText(HtmlCompat.fromHtml(getContext().getString(R.string.subscription_info, "https://play.google.com/store/account/subscriptions"), 0)) ;
        // Without this, link spans are drawn but ignore taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}

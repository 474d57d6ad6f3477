/*
 * Forwards a WebView and script name, and optionally a set of origin rules and a callback,
 * unchanged to static methods of f_2.
 */
package com.iab.omid.library.applovin.utils;

import android.webkit.WebView;

import java.util.Set;

import webkit.compat.f_2;

public class i_2 {
    public void a(WebView webView, String scriptName) {
        f_2.i(webView, scriptName);
    }

    public void a(WebView webView, String scriptName, Set<String> allowedOriginRules, f_2.a_2 callback) {
        f_2.b(webView, scriptName, allowedOriginRules, callback);
    }
}

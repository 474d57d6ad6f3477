/*
 * Static helpers that reach WebView features through the boundary factory from BoundaryProvider.
 * Each feature method first asks the matching FeatureFlags entry whether the installed WebView
 * supports the feature. If it does not, the method throws FeatureFlags.unsupportedOperation(), so
 * the provider is never reached for a missing feature. Per-view calls wrap a fresh provider from
 * the factory's createWebView in a new BoundaryWebView each time, and nothing is cached between
 * calls.
 */
package webkit.compat;

import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebView;

import java.util.Set;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

import boundary.BoundaryFactory;
import boundary.BoundaryProvider;
import boundary.BoundaryWebView;
import boundary.FeatureFlags;
import boundary.WebViewPackage;

public class WebViewSupport {

    private static final Uri anyOrigin = Uri.parse("*");

    private static final Uri emptyOrigin = Uri.parse("");

    /**
     * Passed to addWebMessageListener, which hands it to the adapter as is.
     */
    public interface WebMessageCallback {
        void onPostMessage(WebView view,
                           WebMessage message,
                           Uri sourceOrigin,
                           boolean isMainFrame,
                           ReplyProxy replyProxy);
    }

    private static WebViewProviderBoundaryInterface createProvider(WebView webview) {
        return getFactory().createWebView(webview);
    }

    public static PackageInfo getWebViewPackageInfo() {
        return WebViewPackage.getPackageInfo();
    }

    private static BoundaryFactory getFactory() {
        return BoundaryProvider.getFactory();
    }

    private static BoundaryWebView createWebViewAdapter(WebView webview) {
        return new BoundaryWebView(createProvider(webview));
    }

    /**
     * Reads through getFactory().getStatics() instead of creating a per-view adapter. Callers that
     * cannot rule out an older WebView need to check FeatureFlags first or handle the thrown
     * exception.
     */
    public static String getVariationsHeader2() {
        if (!FeatureFlags.GET_VARIATIONS_HEADER.isSupportedByWebView()) {
            throw FeatureFlags.unsupportedOperation();
        }
        return getFactory().getStatics().getVariationsHeader();
    }

    public static boolean isMultiProcessEnabled2() {
        if (!FeatureFlags.MULTI_PROCESS.isSupportedByWebView()) {
            throw FeatureFlags.unsupportedOperation();
        }
        return getFactory().getStatics().isMultiProcessEnabled();
    }

    public static void setAudioMuted(WebView webView, boolean mute) {
        if (!FeatureFlags.MUTE_AUDIO.isSupportedByWebView()) {
            throw FeatureFlags.unsupportedOperation();
        }
        createWebViewAdapter(webView).setAudioMuted(mute);
    }

    public static void removeWebMessageListener(WebView webview, String jsObjectName) {
        if (!FeatureFlags.WEB_MESSAGE_LISTENER.isSupportedByWebView()) {
            throw FeatureFlags.unsupportedOperation();
        }
        createWebViewAdapter(webview).removeWebMessageListener(jsObjectName);
    }


    /**
     * The origin rule set is copied to a String array, so a null set throws NullPointerException
     * after the feature check.
     */
    public static void addWebMessageListener(WebView webview, String jsObjectName,
                                             Set<String> allowedOriginRules, WebMessageCallback callback) {
        if (!FeatureFlags.WEB_MESSAGE_LISTENER.isSupportedByWebView()) {
            throw FeatureFlags.unsupportedOperation();
        }
        createWebViewAdapter(webview).addWebMessageListener(jsObjectName,
                allowedOriginRules.toArray(new String[0]), callback);
    }

    /**
     * Returns the handle the adapter gives back for the injected script; the origin rules are
     * converted the same way as in addWebMessageListener.
     */
    public static ListenerHandle addDocumentStartJavaScript(WebView view, String script,
                                                            Set<String> allowedOriginRules) {
        if (!FeatureFlags.DOCUMENT_START_SCRIPT.isSupportedByWebView()) {
            throw FeatureFlags.unsupportedOperation();
        }
        return createWebViewAdapter(view).addDocumentStartJavaScript(script,
                allowedOriginRules.toArray(new String[0]));
    }

    public static void setProfile(WebView view, String profileName) {
        if (!FeatureFlags.MULTI_PROFILE.isSupportedByWebView()) {
            throw FeatureFlags.unsupportedOperation();
        }
        createWebViewAdapter(view).setProfile(profileName);
    }

}

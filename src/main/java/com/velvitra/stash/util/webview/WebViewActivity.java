package com.velvitra.stash.util.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.velvitra.stash.BaseActivity;
import com.velvitra.stash.gallery.GalleryActivity;
import com.velvitra.stash.launch.LaunchSource;
import com.velvitra.stash.launch.LaunchTrackData;
import com.velvitra.stash.launch.LaunchType;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import unnamed.LaunchHelper;
import unnamed.ResourceIds2;
import kotlin.text.StringsKt;

public final class WebViewActivity extends BaseActivity {

    /**
     * Maps a view id to the View found for it. findCachedView creates it on first use.
     */
    private HashMap viewCache;

    /**
     * True only when incognito mode found cookies accepted before turning them off. In that case
     * onDestroy turns them back on.
     */
    private boolean restoreCookies;

    public static final Companion companion = new Companion(null);

    /**
     * Calls findViewById only when the map holds no non-null entry for id i, so the repeated
     * lookups below reuse the first result. A null result is stored, but get returns null for it
     * too, so the next call looks it up again.
     */
    public View findCachedView(int i) {
        if (viewCache == null) viewCache = new HashMap();
        View view = (View) viewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            viewCache.put(i, view);
        }
        return view;
    }

    public void onCreate(Bundle bundle) {
        String url;

        super.onCreate(bundle);
        setContentView(2131492926);
        Intent intent = getIntent();
        Bundle extras = (intent != null) ? intent.getExtras() : null;

        // If there are no extras or no URL_KEY, url is left as the empty string, which the length
        // check below treats as nothing to show.
        if (extras == null || (url = extras.getString("WebViewActivity.URL_KEY")) == null)
            url = "";

        intent = getIntent();
        extras = (intent != null) ? intent.getExtras() : null;

        // in incognito mode cookies and cache are disabled and the history, cache and form data are cleared
        boolean incognito = false;
        // The flag stays false when there are no extras or the key is absent.
        if (intent != null && extras != null)
            incognito = extras.getBoolean("WebViewActivity.INCOGNITO_MODE");

        // finish() only asks for the activity to close. It does not return from onCreate, so the
        // WebView setup below still runs.
        if (((CharSequence) url).length() == 0) finish();

        WebView view = (WebView) findCachedView(ResourceIds2.ViewIds.webView);
        Intrinsics.checkExpressionValueIsNotNull((Object) view, "webView");
        WebSettings webSettings = view.getSettings();
        Intrinsics.checkExpressionValueIsNotNull(webSettings, "webSettings");
        webSettings.setJavaScriptEnabled(true);

        if (incognito) {
            // CookieManager is a process-wide singleton, so turning cookies off here also affects
            // every other WebView in the app until onDestroy restores the earlier setting.
            CookieManager cookieManager = CookieManager.getInstance();
            // The current setting is read before cookies are turned off, so onDestroy restores
            // cookies only if they were on before this screen opened.
            restoreCookies = cookieManager.acceptCookie();
            cookieManager.setAcceptCookie(false);
            webSettings.setCacheMode(2);
            webSettings.setAppCacheEnabled(false);
            WebView viewCache = (WebView) findCachedView(ResourceIds2.ViewIds.webView);
            viewCache.clearHistory();
            WebView viewCache2 = (WebView) findCachedView(ResourceIds2.ViewIds.webView);
            viewCache2.clearCache(true);
            WebView viewCache3 = (WebView) findCachedView(ResourceIds2.ViewIds.webView);
            viewCache3.clearFormData();
        }

        WebView viewCache4 = (WebView) findCachedView(ResourceIds2.ViewIds.webView);
        Intrinsics.checkExpressionValueIsNotNull((Object) viewCache4, "webView");
        viewCache4.setWebViewClient((WebViewClient) new PageClient());
        WebView viewCache5 = (WebView) findCachedView(ResourceIds2.ViewIds.webView);
        viewCache5.loadUrl(url);

        // The WebView stays hidden and the progress bar shown until PageClient.onPageFinished
        // swaps them.
        WebView viewCache6 = (WebView) findCachedView(ResourceIds2.ViewIds.webView);
        Intrinsics.checkExpressionValueIsNotNull((Object) viewCache6, "webView");
        viewCache6.setVisibility(View.GONE);
        ProgressBar progressBar = (ProgressBar) findCachedView(ResourceIds2.ViewIds.progressBar);
        Intrinsics.checkExpressionValueIsNotNull(progressBar, "progressBar");
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The WebView is paused after the activity's own pause. onResume uses the mirror order,
     * resuming the WebView before the superclass call.
     */
    public void onPause() {
        super.onPause();
        WebView viewCache = (WebView) findCachedView(ResourceIds2.ViewIds.webView);
        if (viewCache != null) viewCache.onPause();
    }

    public void onResume() {
        WebView viewCache = (WebView) findCachedView(ResourceIds2.ViewIds.webView);
        if (viewCache != null) viewCache.onResume();
        super.onResume();
    }

    /**
     * Destroys the WebView and restores cookies before the superclass teardown. The null check
     * covers a lookup that finds no view.
     */
    public void onDestroy() {
        WebView viewCache = (WebView) findCachedView(ResourceIds2.ViewIds.webView);
        if (viewCache != null) viewCache.destroy();
        if (restoreCookies) CookieManager.getInstance().setAcceptCookie(true);
        super.onDestroy();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Watches page loads for this activity. Special URL schemes are handed elsewhere and close the
     * screen; ordinary pages reveal the WebView when they finish.
     */
    final class PageClient extends WebViewClient {
        /**
         * While this is true, shouldOverrideUrlLoading returns false and the WebView loads links
         * itself. Once stopAndFinish sets it false, every later navigation is refused.
         */
        private boolean overrideUrlLoading = true;

        public PageClient() {
        }

        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            if (url != null && StringsKt.contains((CharSequence) url, (CharSequence) "vault://", false)) {
                try {
                    // Any exception from the launch is printed and swallowed, so the activity
                    // still closes below.
                    LaunchHelper.launchWithSource(WebViewActivity.this.getBaseContext(), LaunchType.EXTERNAL,
                            new LaunchTrackData(LaunchSource.GENERIC_DEEP_LINK), url, GalleryActivity.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                stopAndFinish(webView);
            } else if (url != null && StringsKt.contains((CharSequence) url, (CharSequence) "market://", false)) {
                WebViewActivity webViewActivity = WebViewActivity.this;
                // Opens the market URL with an ACTION_VIEW intent. When no app handles it, the
                // exception is printed and the activity still closes.
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                try {
                    webViewActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                stopAndFinish(webView);
            }
        }

        /**
         * Returning true tells the WebView not to load the URL. That happens only after
         * stopAndFinish has run.
         */
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return !overrideUrlLoading;
        }

        /**
         * Runs for each finished page, so the swap repeats on later navigations. The null checks
         * allow for a missing view.
         */
        public void onPageFinished(WebView webView, String url) {
            ProgressBar viewCache = (ProgressBar) WebViewActivity.this.findCachedView(ResourceIds2.ViewIds.progressBar);
            if (viewCache != null) {
                viewCache.setVisibility(View.GONE);
            }
            WebView viewCache2 = (WebView) WebViewActivity.this.findCachedView(ResourceIds2.ViewIds.webView);
            if (viewCache2 != null) {
                viewCache2.setVisibility(View.VISIBLE);
            }
        }

        /**
         * The flag is set before stopping, so navigations triggered during teardown are refused.
         * Then the current load is stopped and the activity closes.
         */
        private final void stopAndFinish(WebView webView) {
            overrideUrlLoading = false;
            if (webView != null) {
                webView.stopLoading();
            }
            WebViewActivity.this.finish();
        }
    }
}

/*
 * Shows one web page inside the app. onCreate reads a URL and a title from the launching intent
 * and closes the screen with a cross-fade if the URL is missing, empty or malformed. Otherwise it
 * derives a scheme-plus-host prefix before initWebView sets up the page. initWebView shows a
 * loading overlay that the WebView client hides when the page finishes or an error arrives, and
 * the client checks every navigation against the fixed navigationPolicy. Under the same-site
 * policy, links outside the prefix are blocked, and mailto links are turned into a send-mail
 * chooser by sendMailtoIntent.
 */
package si.alvovel.kobi.kobi.activities;

import kotlin.jvm.internal.Intrinsics;

import app.ui.binding.WebPageBinding;

import kotlin.text.StringsKt;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.ui.CollectionDownloader;

import app.ui.TransitionUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import si.alvovel.kobi.kobi.utils.misc.MyActivityWrapper;

/**
 * This class can be used to display any url. The url string is passed via intent as a String.
 */
public final class WebViewActivity extends MyActivityWrapper {
    /**
     * Holds no members and has only a private constructor.
     */
    public static final Companion Companion = new Companion();
    /**
     * Chooses how shouldOverrideUrlLoading treats link clicks and redirects: let everything
     * through, allow only URLs starting with baseUrl, or allow only the exact starting URL.
     */
    public enum NavigationPolicy {
        ALLOW_NAVIGATION,
        ALLOW_SAME_SITE_NAVIGATION,
        DISABLE_NAVIGATION
    }
    /**
     * Fixed at compile time, so only the ALLOW_SAME_SITE_NAVIGATION branch of the switch runs; the
     * other branches take effect only if this constant is changed.
     */
    private static final NavigationPolicy navigationPolicy = NavigationPolicy.ALLOW_SAME_SITE_NAVIGATION;
    private WebPageBinding binding;
    /**
     * Parsed from the intent in onCreate and stays null if onCreate closed the activity early.
     */
    private URL url;
    private String baseUrl;
    /**
     * Set in initWebView before the WebView client is attached; shown at once and hidden by the
     * client on page finish or error.
     */
    private CollectionDownloader loadingOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = WebPageBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // A null or empty extra closes the activity.
        String urlString = getIntent().getStringExtra("url_extra");
        if(urlString == null || Intrinsics.areEqual(urlString, "")) {
            Log.e("mydebug", "An invalid url string was passed to the web view activity. Url: " + urlString);
            // Return right after closing, because finish does not stop onCreate from running on
            // and loading a page.
            closeWithTransition();
            return;
        }

        try {
            // java.net.URL rejects a string with no known protocol, e.g. example.org without a
            // scheme, which lands in the catch and closes the screen.
            url = new URL(urlString);
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
            closeWithTransition();
            return;
        }
        // Must run before initWebView, which copies getTitle() into the header text view.
        setTitle(getIntent().getStringExtra("title_extra"));
        // Computed before initWebView because the navigation filter reads it on every request.
        baseUrl = url.getProtocol() +"://"+ url.getHost();

        initWebView();
    }

    public final URL getUrl() {
        return url;
    }

    /**
     * Calls finish first and then replaces the exit animation with a cross-fade; used both by the
     * close button and for invalid input.
     */
    private final void closeWithTransition() {
        finish();
        TransitionUtils.overrideTransition(this, TransitionUtils.Transition.CROSS_FADE);
    }

    private final void initWebView() {
        binding.imageView.setOnClickListener((view) -> {
            closeWithTransition();
        });

        binding.textView.setText(getTitle());

        loadingOverlay = new CollectionDownloader(this, binding.topLayout, null);
        // The overlay stays visible until the first onPageFinished or onReceivedError callback.
        loadingOverlay.showOnActivity(true, 0);

        binding.webView.getSettings().setJavaScriptEnabled(true);
        binding.webView.getSettings().setDomStorageEnabled(true);
        binding.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Fires for every finished load, including allowed same-site navigations, so the
                // overlay is hidden again each time.
                if (loadingOverlay != null) {
                    loadingOverlay.hideDelayed(0L);
                }
            }

            @Override
            public void onReceivedError(WebView view,
                                        WebResourceRequest request,
                                        WebResourceError error) {
                // onReceivedError also reports failures of sub-resources such as images, so any
                // such error hides the overlay before the page is done.
                super.onReceivedError(view, request, error);
                if (loadingOverlay != null) {
                    loadingOverlay.hideDelayed(0L);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true makes the WebView skip the load and returning false lets it
                // proceed; the default WebViewClient returns false. Starting at true means every
                // path that doesn't defer to super blocks the request.
                boolean isAllowed = true;
                switch (navigationPolicy) {
                    case ALLOW_NAVIGATION: {
                        isAllowed = super.shouldOverrideUrlLoading(view, request);
                        break;
                    }
                    case ALLOW_SAME_SITE_NAVIGATION: {
                        //Allow redirects only to same base url
                        String requestString = request.getUrl().toString();
                        if (StringsKt.startsWith(requestString, baseUrl == null ? "" : baseUrl, false)) {
                            isAllowed = super.shouldOverrideUrlLoading(view, request);
                            break;
                        }
                        //Allow Open mail app if mailto: link is clicked
                        // Non-mailto links outside the base are only logged and stay blocked;
                        // mailto links are handed to a mail app and also blocked in the WebView.
                        if (!StringsKt.startsWith(requestString, "mailto:", false)) {
                            Log.w("mydebug", "Website navigation outside of the main domain is not allowed.");
                            Log.w("mydebug", "Request url: " + request.getUrl());
                        } else {
                            Uri mailUri = request.getUrl();
                            sendMailtoIntent(mailUri);
                        }
                        break;
                    }
                    case DISABLE_NAVIGATION: {
                        //disable navigation completely
                        if (Intrinsics.areEqual(request.getUrl().toString(), String.valueOf(WebViewActivity.this.getUrl()))) {
                            isAllowed = super.shouldOverrideUrlLoading(view, request);
                        } else {
                            Log.w("mydebug", "Website navigation is disabled. Only main url is allowed.");
                        }
                        break;
                    }
                }
                return isAllowed;
            }
        });

        // Loading starts only after the client is attached, so the first navigation and the
        // overlay callbacks already go through it.
        binding.webView.loadUrl(String.valueOf(url));
    }

    private final void sendMailtoIntent(Uri uri) {
        String uriString = uri.toString();
        if (!StringsKt.startsWith(uriString, "mailto:", false)) {
            return;
        } else {
            String subject;
            // Split without a limit; only parts 0 and 1 are read, so any text after a second ? is
            // ignored.
            List<String> mailtoParts = StringsKt.split(StringsKt.removePrefix(uriString, "mailto:"), new String[]{"?"}, false, 0);
            String address = mailtoParts.get(0);
            subject = "";
            // The query part after "?" is optional
            if (mailtoParts.size() > 1) {
                for (String param : StringsKt.split(mailtoParts.get(1), new String[]{"&"}, false, 0)) {
                    if (StringsKt.startsWith(param, "subject=", false)) {
                        // Only %20 is decoded and other percent escapes stay as they are; if
                        // several subject parameters appear, the last one wins.
                        subject = StringsKt.replace(StringsKt.removePrefix(param, "subject="), "%20", " ", false);
                    }
                }
            }

            Intent intent = new Intent();
            intent.setAction("android.intent.action.SEND");
            // EXTRA_TEXT carries the Uri object itself rather than a String.
            intent.putExtra("android.intent.extra.TEXT", uri);
            intent.putExtra("android.intent.extra.EMAIL", new String[]{address});
            intent.putExtra("android.intent.extra.SUBJECT", subject);
            // The message/rfc822 type offers the chooser to apps that handle that mail type.
            intent.setType("message/rfc822");
            startActivity(Intent.createChooser(intent, (CharSequence)null));
        }
    }

    public static final class Companion {
        private Companion() {
        }

    }
}

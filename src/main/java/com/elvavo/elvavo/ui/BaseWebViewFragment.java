/*
 * Base for fragments that show a web page in a WebView from WebViewProvider and switch between a
 * progress bar, the web view and a no-connection panel as pages load. Subclasses supply the
 * provider setup, the views and the URL through abstract hooks. onViewCreated calls them in a
 * fixed order, provider first, because the retry handler uses it. configureWebView installs the
 * inner clients. A page start shows the progress bar, an error shows the panel, and a finished
 * page shows the web view unless an error was flagged. Links with the app scheme open
 * MainActivity, and URLs naming an allowed host load in this view. The chrome client moves
 * fullscreen content into its own container.
 */
package com.elvavo.elvavo.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.elvavo.Log;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.fragmentbase.ElvavoFragmentBase;
import com.elvavo.elvavo.utils.StringUtil;
import com.elvavo.elvavo.utils.WebViewProvider;
import com.welvetra.wispiapp.R;

public abstract class BaseWebViewFragment extends ElvavoFragmentBase {
    static final String TAG = BaseWebViewFragment.class.getSimpleName();

    /**
     * Hosts whose URLs are loaded directly by the WebView
     */
    static final String[] allowedHosts = new String[]{
            "social.app.example", "social-th.app.example"};

    /**
     * Set in onViewCreated from the subclass hooks; the visibility helpers use them without null
     * checks.
     */
    protected View progressBar;
    protected ViewGroup noConnectContainer;
    protected ViewGroup fullscreenContainer;
    protected WebViewProvider webViewProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before the retry listener below, which reads webViewProvider.
        initWebViewProvider(view);
        fullscreenContainer = findFullscreenContainer(view);
        progressBar = findProgressBar(view);
        noConnectContainer = findNoConnectContainer(view);

        // The no-connect container must contain a no_connect_retry view, or this line fails.
        View retry = noConnectContainer.findViewById(R.id.no_connect_retry);
        retry.setOnClickListener(v -> {
            // A tap is ignored while the fragment is not visible, and the reload waits until the
            // provider is ready.
            if (BaseWebViewFragment.this.isVisible()) {
                webViewProvider.runWhenReady(() -> {
                    loadPage(webViewProvider.getWebView());
                });
            }
        });
    }

    /**
     * A new provider is always created, even when the container is missing, so webViewProvider is
     * set afterwards. Without a container, prepare is never called and no web view is added.
     */
    protected void setupWebView(View view, int webViewId, int webViewContainer) {
        ViewGroup container = view.findViewById(webViewContainer);

        webViewProvider = new WebViewProvider();
        if (container == null) {
            return;
        }

        webViewProvider.prepare(getContext(), webViewId);

        // Removes a web view left from an earlier setup, so the container never holds two views
        // with the same id.
        View alreadyAttached = container.findViewById(webViewId);
        if (alreadyAttached != null) {
            container.removeView(alreadyAttached);
        }
        // The WebView is added only once the provider reports it ready.
        webViewProvider.runWhenReady(() -> {
            container.addView(webViewProvider.getWebView());
        });
    }

    /**
     * Subclasses can override this to change how the page is loaded; the base loads getUrl().
     */
    protected void loadPage(WebView webView) {
        webView.loadUrl(getUrl());
    }

    protected abstract void initWebViewProvider(final View view);

    protected abstract ViewGroup findFullscreenContainer(final View view);

    protected abstract View findProgressBar(final View view);

    protected abstract ViewGroup findNoConnectContainer(final View view);

    public abstract String getUrl();

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    protected void configureWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        // A wide viewport is used only from API 19 on.
        settings.setUseWideViewPort(Build.VERSION.SDK_INT >= 19);
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        // The later call decides, so the built-in zoom controls end up turned off.
        settings.setBuiltInZoomControls(false);
        settings.setAppCacheEnabled(true);
        // A cached copy is used whenever one exists, even a stale one; the network is used only
        // otherwise.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.setWebViewClient(new ElvavoWebViewClient());
        webView.setWebChromeClient(new ChromeWebViewClient());
        // Kept hidden until onPageFinished shows it for a load without errors.
        webView.setVisibility(View.INVISIBLE);
        webView.requestFocus(View.FOCUS_DOWN);
        // Gives the view focus on touch down or up if it lacks it, and returns false so the
        // WebView still handles the touch itself.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }

                return false;
            }
        });
    }

    /**
     * Sets the loading state used at page start: progress bar shown, panel hidden, web view hidden
     * and not clickable.
     */
    private void showNoConnect(WebView view) {
        if (isVisible()) {
            progressBar.setVisibility(View.VISIBLE);
            noConnectContainer.setVisibility(View.GONE);
            view.setVisibility(View.INVISIBLE);
            view.setClickable(false);
        }
    }

    /**
     * Final state after a load: hasError shows the panel, otherwise the web view. Like the other
     * helpers, it does nothing while the fragment is not visible.
     */
    protected void updateVisibility(WebView view, boolean hasError) {
        if (isVisible()) {
            progressBar.setVisibility(View.GONE);
            noConnectContainer.setVisibility(hasError ? View.VISIBLE : View.GONE);
            view.setVisibility(hasError ? View.INVISIBLE : View.VISIBLE);
            view.setClickable(!hasError);
        }
    }

    /**
     * Same result as updateVisibility with an error, but applied as soon as the error is reported.
     */
    protected void showError(WebView view) {
        if (isVisible()) {
            progressBar.setVisibility(View.GONE);
            noConnectContainer.setVisibility(View.VISIBLE);
            view.setVisibility(View.INVISIBLE);
            view.setClickable(false);
        }
    }

    private class ElvavoWebViewClient extends WebViewClient {
        /**
         * Error flag for the current page. It is cleared in onPageStarted, set by the error
         * callbacks and read in onPageFinished, so an error earlier in a load keeps the page
         * hidden after it finishes.
         */
        private boolean hasError;

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            Log.debug(TAG, "shouldOverrideKeyEvent: " + event);
            if (view == null) {
                return false;
            }

            int keyCode = event.getKeyCode();
            // D-pad left and right move back and forward in history when possible; any other key
            // returns false for default handling.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && view.canGoBack()) {
                view.goBack();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && view.canGoForward()) {
                view.goForward();
                return true;
            }

            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.debug("shouldOverrideUrlLoading: " + url);
            // The app scheme is checked first, and only other URLs go on to the host check.
            boolean overridden = handleAppScheme(url);
            if (!overridden) {
                overridden = handleInAppRedirect(view, url);
            }
            return overridden;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
            // API 24+ variant with the same order; a null URI falls through to default loading.
            Uri uri = request.getUrl();
            if (uri != null) {
                String url = uri.toString();
                Log.debug("shouldOverrideUrlLoading: " + url);
                if (handleAppScheme(url) || handleInAppRedirect(view, url)) {
                    return true;
                }
            }

            Log.debug("shouldOverrideUrlLoading, staring default action");
            return false;
        }

        private boolean handleInAppRedirect(WebView view, String url) {
            for (String allowedHost : allowedHosts) {
                if (StringUtil.containsIgnoreCase((CharSequence) url, (CharSequence) allowedHost)) {
                    Log.debug("handleInAppRedirect, contains: " + allowedHost);
                    view.loadUrl(url);
                    return true;
                }
            }
            return false;
        }

        private boolean handleAppScheme(String url) {
            Uri uri = Uri.parse(url);
            String scheme = uri != null ? uri.getScheme() : null;

            FragmentActivity activity = BaseWebViewFragment.this.getActivity();
            if (activity != null) {
                if (scheme != null && "wispiapp".equalsIgnoreCase(Uri.parse(url).getScheme())) {
                    Intent intent = new Intent(BaseWebViewFragment.this.getActivity(), MainActivity.class);

                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url.toString()));

                    activity.startActivity(intent);
                    return true;
                }
            }

            return false;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
            super.onReceivedError(view, request, error);
            Log.debug(TAG, "onReceivedError");
            // Only main-frame failures flag an error, so a failed image or script does not hide
            // the page.
            if (request.isForMainFrame()) {
                hasError = true;
                showError(view);
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.debug(TAG, "onReceivedError");
            hasError = true;
            showError(view);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.debug(TAG, "onPageFinished");
            updateVisibility(view, hasError);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.debug(TAG, "onPageStarted");

            // Cleared at each page start so an error from a previous page does not carry over.
            hasError = false;
            showNoConnect(view);
        }
    }

    protected class ChromeWebViewClient extends WebChromeClient {
        @Override
        public View getVideoLoadingProgressView() {
            // An empty full-size placeholder is shown while a video loads.
            FrameLayout loadingView = new FrameLayout(getContext());
            loadingView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return loadingView;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (!BaseWebViewFragment.this.isVisible()) {
                return;
            }
            fullscreenContainer.setVisibility(View.VISIBLE);
            fullscreenContainer.addView(view);
        }

        @Override
        public void onHideCustomView() {
            if (!BaseWebViewFragment.this.isVisible()) {
                return;
            }
            fullscreenContainer.setVisibility(View.GONE);
            fullscreenContainer.removeAllViews();
        }
    }
}

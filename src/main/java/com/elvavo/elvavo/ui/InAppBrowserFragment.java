/*
 * Fills in the base web view hooks for browser screens. It inflates the web_browser layout, maps
 * its view ids to the base hooks and, once the provider is ready, configures and loads the page;
 * subclasses only give the URL.
 */
package com.elvavo.elvavo.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.welvetra.wispiapp.R;

public abstract class InAppBrowserFragment extends BaseWebViewFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.web_browser, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after the base onViewCreated has set up the provider. The isAdded check skips the
        // work if the fragment was removed before the WebView became ready.
        webViewProvider.runWhenReady(() -> {
            if (InAppBrowserFragment.this.isAdded()) {
                WebView webView = webViewProvider.getWebView();
                configureWebView(webView);
                loadPage(webView);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The clients are detached before the base teardown so that later page events no longer
        // reach this fragment's views. Pending ready callbacks are cancelled as well.
        WebView webView = webViewProvider.getWebView();
        if (webView != null) {
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
        }

        webViewProvider.cancelPending();

        super.onDestroyView();
    }

    @Override
    protected void initWebViewProvider(View view) {
        // A provider kept from an earlier view is reused, and setupWebView is not run again for
        // the new view.
        if (webViewProvider == null) {
            setupWebView(view, R.id.webView, R.id.web_view_container);
        }
    }

    @Override
    protected ViewGroup findFullscreenContainer(View view) {
        return view.findViewById(R.id.fullscreen_container);
    }

    @Override
    protected View findProgressBar(View view) {
        return view.findViewById(R.id.progress_bar);
    }

    @Override
    protected ViewGroup findNoConnectContainer(View view) {
        return view.findViewById(R.id.no_connect_container);
    }
}

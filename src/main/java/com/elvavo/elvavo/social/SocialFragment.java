/*
 * Shows the social web page in a WebView obtained from MainActivity's provider, along with the
 * radio player and the JavaScript bridge bound to that WebView. Once the WebView is ready,
 * onViewCreated wires the bridge, registers for navigation callbacks and loads the page;
 * navigation changes then show or hide the same WebView. The static MainActivity.active flag is
 * shared state: true means the loaded page only needs to be shown again, while false makes the
 * next loadPage reload through the base class. spiParam is appended to the URL until
 * handleUrlChange clears it.
 */
package com.elvavo.elvavo.social;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elvavo.Log;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.FragmentNavigationManager.FragmentProcessor;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.mediaplayer.MediaPlayerHelper.MediaPlayerCallback;
import com.elvavo.elvavo.social.radio.SocialRadioFactory;
import com.elvavo.elvavo.social.radio.SocialRadioPlayer;
import com.elvavo.elvavo.ui.BaseWebViewFragment;
import com.elvavo.elvavo.ui.roomlist.RoomListFragment;
import com.elvavo.elvavo.utils.IntentManager;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.welvetra.wispiapp.R;

public class SocialFragment extends BaseWebViewFragment implements FragmentProcessor,
        JavaScriptInterface.WebActionListener {

    /**
     * Extra spi value appended to the URL. It stays set until the WebView reaches a URL ending
     * with it.
     */
    private String spiParam = null;
    /**
     * Last show value passed to updateVisibility, which is the base class's error flag.
     */
    private boolean shown;
    private SocialRadioPlayer radioPlayer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_social, container, false);
    }

    @SuppressLint("AddJavascriptInterface")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup waits until the provider's WebView exists. The host activity must be a
        // MainActivity that also implements MediaPlayerCallback, or the casts fail.
        webViewProvider.runWhenReady(() -> {
            WebView webView = webViewProvider.getWebView();
            configureWebView(webView);

            // A player left from an earlier view of this fragment is disposed before a new one
            // replaces it.
            if (radioPlayer != null) {
                radioPlayer.dispose();
            }
            radioPlayer = SocialRadioFactory.create(webView, (MediaPlayerCallback) getActivity());

            // Page scripts see the bridge as window.Android. It receives the player just created,
            // so it has to be added after SocialRadioFactory.create.
            webView.addJavascriptInterface(new JavaScriptInterface(SocialFragment.this, radioPlayer), "Android");
            ((MainActivity) getActivity()).getNavigationManager().addFragmentProcessor(SocialFragment.this);
            loadPage(webView);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreen(getActivity(), "Social screen", SocialFragment.class.getSimpleName());
    }

    @Override
    public void onDestroyView() {
        // The WebView is only hidden and paused here, not destroyed. The processor registered in
        // onViewCreated is removed before the base teardown.
        WebView webView = webViewProvider.getWebView();
        if (webView != null) {
            hideWebView(webView);
        }
        ((MainActivity) getActivity()).getNavigationManager().removeFragmentProcessor(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disposal waits until onDestroy, so the player is not disposed when only the view is torn
        // down.
        if (radioPlayer != null) {
            radioPlayer.dispose();
        }
    }

    @Override
    protected void initWebViewProvider(View view) {
        MainActivity activity = (MainActivity) getActivity();
        webViewProvider = activity.getWebViewProvider();
    }

    @Override
    protected ViewGroup findFullscreenContainer(View containerView) {
        return (ViewGroup) containerView.findViewById(R.id.fullscreen_container);
    }

    @Override
    protected View findProgressBar(View containerView) {
        return containerView.findViewById(R.id.progress_bar);
    }

    @Override
    protected ViewGroup findNoConnectContainer(View containerView) {
        return (ViewGroup) containerView.findViewById(R.id.no_connect_container);
    }

    @Override
    public String getUrl() {
        String url = SocialAlertManager.getSocialUrl();

        // An empty URL, such as when no external page is configured, requests the no-network
        // dialog only while the fragment is visible.
        if (TextUtils.isEmpty(url) && isVisible()) {
            ElvavoDialogFactory.getInstance().createDefaultNoNetworkDialog(getContext());
        }

        // With url "B?ai=A&t=" and spiParam "42", the result is "B?ai=A&t=&spi=42".
        if (spiParam != null) {
            return url + "&spi=" + spiParam;
        } else {
            return url;
        }
    }

    @Override
    public void onFragmentChanged(Fragment fragment, FragmentInfo frInfo) {
        webViewProvider.runWhenReady(() -> {
            WebView webView = webViewProvider.getWebView();
            if (webView != null) {
                // Navigating to the social entry while visible shows or reloads the page; any
                // other destination hides and pauses the WebView.
                if (frInfo == FragmentInfo.SOCIAL && isVisible()) {
                    loadPage(webView);
                } else {
                    hideWebView(webView);
                }
            }
        });

    }

    private void showWebView(WebView webView) {
        webView.setVisibility(View.VISIBLE);
        webView.setClickable(true);
        webView.onResume();
        progressBar.setVisibility(View.GONE);
        noConnectContainer.setVisibility(View.GONE);
    }

    private void hideWebView(WebView webView) {
        // INVISIBLE keeps the layout space, and showWebView undoes each of these three steps.
        webView.setVisibility(View.INVISIBLE);
        webView.setClickable(false);
        webView.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Only the fragment currently on screen rewrites the shared menu and action bar.
        if (!isCurrentFragment()) {
            return;
        }

        menu.clear();
        ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        bar.setHomeAsUpIndicator(R.drawable.ic_burger);
        bar.setDisplayShowCustomEnabled(false);
        bar.setDisplayShowTitleEnabled(true);
        bar.setTitle(R.string.social_wispi);
    }

    @Override
    protected void loadPage(WebView webView) {
        // When active is false, a full load runs behind a hidden WebView; when true, the already
        // loaded page is only revealed.
        if (!MainActivity.active) {
            hideWebView(webView);
            super.loadPage(webView);
        } else {
            showWebView(webView);
        }
    }

    @Override
    protected void showError(WebView webView) {
        // Clearing active first makes the next loadPage reload. The error view appears only when
        // this fragment is on screen and the last update reported an error.
        MainActivity.active = false;
        if (isSocialShowing() && shown) {
            super.showError(webView);
        }
    }

    @Override
    protected void updateVisibility(WebView webView, boolean show) {
        shown = show;
        // A successful display marks the page as loaded so later loadPage calls just show it; an
        // error clears the flag.
        MainActivity.active = !show;
        if (isSocialShowing()) {
            super.updateVisibility(webView, show);
            // hideWebView pauses the WebView, so it is resumed after being made visible. show
            // carries the base class's hasError flag, so false means the page is shown.
            if (!show) {
                webView.onResume();
            }
        }
    }

    private boolean isSocialShowing() {
        return isVisible() && ((MainActivity)getActivity()).getCurrentFragment() instanceof SocialFragment;
    }

    public boolean handleUrlChange() {
        WebView webView = webViewProvider.getWebView();
        // Once the WebView reaches a URL ending in the spi value, the value is dropped and the
        // page is loaded again without it. The method returns false in every case.
        if (webView != null && webView.getUrl() != null && spiParam != null && webView.getUrl().endsWith(spiParam)) {
            spiParam = null;
            MainActivity.active = false;
            if (webViewProvider != null) {
                loadPage(webViewProvider.getWebView());
            }
        }
        return false;
    }

    public void setSpiParam(String param) {
        // Clearing active makes the next loadPage fetch the URL with this value appended.
        spiParam = param;
        MainActivity.active = false;
    }

    /**
     * The page asks for a video: it opens in the device's video player. Called on the bridge
     * thread; a detached fragment, an empty URL or a device without a player shows nothing.
     */
    @Override
    public void showVideo(String videoUrl) {
        final Activity activity = getActivity();
        if (activity == null || TextUtils.isEmpty(videoUrl)) {
            return;
        }
        final Intent intent = IntentManager.createViewIntent(IntentManager.Type.VIDEO, Uri.parse(videoUrl));
        activity.runOnUiThread(() -> {
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.warn(TAG_VIDEO, "No player for " + videoUrl);
            }
        });
    }

    /**
     * Fixed log tag, used only by the missing-player warning in showVideo.
     */
    private static final String TAG_VIDEO = "SocialFragment";
}

/*
 * A simpler base list screen with no paging or network handling: it inflates the layout, keeps the
 * central spinner and no-result text for subclasses to drive, and hides the soft keyboard on every
 * resume.
 */
package com.elvavo.elvavo.im.share.utility;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvavo.Log;
import com.welvetra.wispiapp.R;

public abstract class ShareRecentlyViewedMediaBaseFragment extends ListFragment {
    private static final String logTag =
            ShareRecentlyViewedMediaBaseFragment.class.getSimpleName();

    /**
     * Protected so subclasses can show or hide them around their own loading; they are reassigned
     * on each onCreateView.
     */
    protected ProgressBar progressBar;
    protected TextView noResultView;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        Log.debug(logTag, "onCreateView");

        // A fresh view is inflated on every call, so these fields always point at the newest
        // hierarchy.
        View view = inflater.inflate(getLayoutResId(), container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        noResultView = (TextView) view.findViewById(R.id.tv_no_result);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        hideKeyboard();
    }

    /**
     * An override must keep the progressbar and tv_no_result ids that onCreateView looks up.
     */
    protected int getLayoutResId() {
        return R.layout.youtube_mostviewed;
    }

    private void hideKeyboard() {
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager in =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            in.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}

/*
 * Shows one page of a paged intro: the page number comes in as an argument, picks a title and
 * description pair, tags the view and logs an analytics screen for that page. A host creates each
 * page through newInstance so the number survives fragment recreation.
 */
package com.elvavo.elvavo.launch;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.analytics.ScreenNameFactory;
import com.welvetra.wispiapp.R;

public class SplashFragment extends Fragment {

    private int page;
    private TextView titleView;
    private TextView descriptionView;

    /**
     * The page number is stored in the arguments bundle rather than a constructor, so Android can
     * recreate the fragment with the same page.
     */
    public static SplashFragment newInstance(int page) {
        final SplashFragment splashFragment = new SplashFragment();
        final Bundle args = new Bundle();
        args.putInt("page", page);
        splashFragment.setArguments(args);
        return splashFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no page argument, 0 is used, which gives the default title and description.
        page = getArguments().getInt("page", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.splash_screen_item, container, false);

        titleView = (TextView) rootView.findViewById(R.id.page_name_tv);
        descriptionView = (TextView) rootView.findViewById(R.id.page_description_tv);

        // The root view is tagged with its page number, so code holding the view can tell which
        // page it shows.
        rootView.setTag(page);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These defaults cover page 0 and any number outside 1 to 5.
        int title = R.string.wispi;
        int description = R.string.powerful_free_secure;
        switch (page) {
            case 1:
                title = R.string.powerful;
                description = R.string.powerful_description;
            break;

            case 2:
                title = R.string.call_sms;
                description = R.string.call_and_sms_description;
            break;

            case 3:
                title = R.string.guide_tour_fun_title;
                description = R.string.guide_tour_fun_desc;
            break;

            case 4:
                title = R.string.guide_tour_friends_title;
                description = R.string.guide_tour_friends_desc;
            break;

            case 5:
                title = R.string.guide_tour_secure_title;
                description = R.string.guide_tour_secure_desc;
            break;
        }

        titleView.setText(title);
        descriptionView.setText(description);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics screen name is derived from the page number on every resume, so each page
        // is logged each time it is shown again.
        Analytics.logScreen(getActivity(), ScreenNameFactory.Splash.fromSplashPage(page), SplashFragment.class.getSimpleName());
    }
}

/*
 * Hosts the picker in a panel that changes height, and posts each chosen item on RxEventBus as a
 * ShareGfyEvent. bindViews computes both heights and registers the fragment with the child picker.
 * After that, search focus drives animateToFullHeight, and back presses drive animatePanelHeight.
 * animatePanelHeight either returns the panel from full to resting height, or shrinks it to zero
 * and pops the back stack. Both animations resize zalnomexLayout through its LinearLayout params
 * over 200 ms.
 */
package com.elvavo.elvavo.im.share.zalnomex;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalnomex.common.utils.UIUtils;
import com.zalnomex.core.FeedIdentifier;
import com.zalnomex.core.gfycatapi.pojo.Zalnomex;
import com.zalnomex.picker.ZalnomexPickerFragment;
import com.elvavo.Log;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.elvavo.events.RxEventBus;
import com.elvavo.elvavo.events.room.ShareGfyEvent;
import com.elvavo.elvavo.im.ui.DraggableLayout;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.main.MainActivity$IOnBackPressedInterceptor;
import com.elvavo.elvavo.ui.fragmentbase.ElvavoFragmentBase;
import com.elvavo.elvavo.utils.UiUtils;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.welvetra.wispiapp.R;

/**
 * Bottom panel that hosts the Zalnomex picker. It rests at fragmentHeight and grows to fullHeight
 * when search gets focus. On back, it shrinks to the resting height or collapses and closes.
 */
public class ZalnomexShareFragment extends ElvavoFragmentBase implements
        ZalnomexPickerFragment.OnZalnomexSelectedListener,
        ZalnomexSearchController.OnSearchViewFocusChangeListener,
        MainActivity$IOnBackPressedInterceptor {

    /**
     * Package-private so that ExpandHeightUpdateListener can rewrite its height.
     */
    ViewGroup zalnomexLayout;
    private DraggableLayout draggablePanel;
    int fragmentHeight;
    private int fullHeight;

    /**
     * Hides the app's bottom navigation as soon as the fragment is created; the cast requires the
     * host to be a MainActivity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity) getActivity()).setBottomNavigationVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_zalnomex, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreen(getActivity(), "Zalnomex screen", ZalnomexShareFragment.class.getSimpleName());
    }

    /**
     * Only gaining focus reacts; losing focus leaves the height unchanged.
     */
    @Override
    public void onSearchViewFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            animateToFullHeight();
        }
    }

    private void bindViews(View rootView) {
        zalnomexLayout = rootView.findViewById(R.id.zalnomex_layout);
        draggablePanel = rootView.findViewById(R.id.draggable_panel);
        // The picker is declared in this fragment's layout and found as a child fragment. Its
        // search view must already exist here, because setSearchViewFocusListener dereferences it.
        final ZalnomexPickerCustomFragment fragment = ((ZalnomexPickerCustomFragment) getChildFragmentManager().findFragmentById(R.id.fragment_zalnomex_picker));
        fragment.setSearchViewFocusListener(this);
        fragment.addOnZalnomexSelectedListener(this);

        Context context = getContext();
        // Screen height minus the action bar and status bar, for example 1920 - 168 - 72 = 1680
        // px.
        fullHeight = UIUtils.getScreenHeight(context)
                - UIUtils.getActionBarSize(context)
                - UIUtils.getStatusBarHeight(context.getResources());

        fragmentHeight = getResources().getDimensionPixelSize(R.dimen.zalnomex_fragment_height);

    }

    private void animateToFullHeight() {

        // Skips the animation when the panel is already at full height. Otherwise the panel always
        // grows from fragmentHeight: with 600 and 1680, dy is 1080 and the height goes from 600 to
        // 1680.
        if (zalnomexLayout.getMeasuredHeight() != fullHeight) {

            final int dy = fullHeight - fragmentHeight;
            final ValueAnimator mAnimator = ObjectAnimator.ofFloat(0f, 1f);
            mAnimator.addUpdateListener(new ExpandHeightUpdateListener(this, dy));
            mAnimator.setDuration(200);
            mAnimator.start();
        }
    }

    private void animatePanelHeight(final int currentOffset) {

        // Above the resting height (after subtracting currentOffset) the panel shrinks back to
        // rest; otherwise it collapses to zero. With heights 1680 and 600 and an offset of 0, a
        // full panel gives dy 1080 and offset 600, so it goes from 1680 to 600. A resting panel
        // gives dy 600 and offset 0, so it goes from 600 to 0.
        int dy;
        final int offset;
        if ((zalnomexLayout.getMeasuredHeight() - currentOffset) > fragmentHeight) {
            dy = (fullHeight - fragmentHeight) - currentOffset;
            offset = fragmentHeight;
        } else {
            dy = fragmentHeight - currentOffset;
            offset = 0;
        }
        final MainActivity activity = (MainActivity) getActivity();

        // A negative dy pops the fragment immediately, with no animation.
        if ((dy < 0) && (activity != null)) {
            activity.getNavigationManager().popBackStack();
            return;
        }

        draggablePanel.setTranslationY(0);

        // Runs from 1 to 0, so the height moves from dy + offset down to offset.
        final ValueAnimator aminator = ObjectAnimator.ofFloat(1f, 0f);
        final int finalDy = dy;
        aminator.addUpdateListener(animation -> {
            float val = (float) animation.getAnimatedValue();
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) zalnomexLayout.getLayoutParams();
            params.height = (int) (finalDy * val) + offset;
            zalnomexLayout.setLayoutParams(params);

            // When collapsing to zero, the fragment is popped once the animation reaches its last
            // tenth, and only while it is still added.
            if (offset == 0 && val < 0.1f && activity != null && isAdded()) {
                activity.getNavigationManager().popBackStack();
            }
        });
        aminator.setDuration(200);
        aminator.start();

    }

    @Override
    public boolean onBackPressed() {
        UiUtils.hideKeyboardForActivity(getActivity());

        if (zalnomexLayout.getMeasuredHeight() == fullHeight || zalnomexLayout.getMeasuredHeight() == fragmentHeight) {
            animatePanelHeight(0);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onConnected(IElvavoConnect connect) {
        //Do Nothing
    }

    @Override
    public void onZalnomexSelected(FeedIdentifier identifier, Zalnomex zalnomex, int adapterPosition) {
        // Logs the pick and posts an event on RxEventBus carrying the item's ID, WebP URL, width
        // and height.
        Log.info("onZalnomexSelected ID: " + identifier + " Object: " + zalnomex.toString());
        RxEventBus.getInstance().post(new ShareGfyEvent(3413, zalnomex.getGfyId(), zalnomex.getWebPUrl(), zalnomex.getWidth(), zalnomex.getHeight()));
    }

    static class ExpandHeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        final ZalnomexShareFragment fragment;
        final int heightDelta;

        ExpandHeightUpdateListener(ZalnomexShareFragment shareFragment, int delta) {
            fragment = shareFragment;
            heightDelta = delta;
        }

        /**
         * Maps progress f from 0 to 1 onto fragmentHeight + heightDelta * f, so the panel grows
         * from the resting height by the full delta.
         */
        public void onAnimationUpdate(ValueAnimator valueanimator) {
            float f = (Float) valueanimator.getAnimatedValue();
            LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) fragment.zalnomexLayout.getLayoutParams();
            layoutparams.height = (int) (heightDelta * f) + fragment.fragmentHeight;
            fragment.zalnomexLayout.setLayoutParams(layoutparams);
        }
    }
}

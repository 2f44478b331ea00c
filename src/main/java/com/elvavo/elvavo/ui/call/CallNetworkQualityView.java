/*
 * Shows network quality for a call either as one status line or, when more than one user is on the
 * call, as two per-user labels separated by a thin white bar. buildViews creates all views once: a
 * top row with title and status text, and a details row holding the two user labels. setUsers
 * decides the mode and, for several users, maps the first two users' avatar URLs to labels.
 * updateNetworkState then finds the label by the participant's avatar URL, or uses the status
 * text, and sets its text and color from the state. Each update switches which row is visible.
 */
package com.elvavo.elvavo.ui.call;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvavo.elvavo.call.ICallParticipant;
import com.elvavo.elvavo.call.NetworkStateEnum;
import com.elvavo.elvavo.main.ApplicationClass;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Voip call network quality status view.
 * Consist of three views with correspondent texts:
 * - Single centered view (default).
 * - Multi views with correspondent texts for the case of multicall view.
 * <p/>
 * Displays state after update call if showState = true, for single user or multiply users.
 */
public class CallNetworkQualityView extends LinearLayout implements ICallNetworkQualityView {

    private TextView titleView;
    private ViewGroup detailsLayout;
    private TextView statusView;
    /**
     * When false, updateNetworkState hides the whole view instead of showing a state.
     */
    private boolean showState;
    /**
     * True when the last setUsers had more than one user; it selects the per-user labels over the
     * single status line.
     */
    private boolean multiUser;
    /**
     * The two per-user labels created in buildViews; each index matches the position of the user
     * that mapUserViews assigns to it.
     */
    private List<TextView> userTextViews = new ArrayList<TextView>();
    /**
     * Fixed at two: buildViews places labels at indexes 0 and 1 only, and mapUserViews reads that
     * many users.
     */
    private int maxUsers = 2;
    /**
     * Maps avatar URL to label; created on the first multi-user setUsers and refilled on each
     * later one.
     */
    private Map<String, View> userViews;
    /**
     * Taken from the application rather than the view's context, and used for the dimensions of
     * the built views.
     */
    private Resources resources;

    public CallNetworkQualityView(Context context) {
        super(context);
        init(context, null);
    }

    public CallNetworkQualityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CallNetworkQualityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public CallNetworkQualityView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    @Override
    public void setShowState(boolean show) {
        showState = show;
    }


    @Override
    public void setUsers(List<CallUser> users) {
        // An empty or single-user list leaves any earlier map in place, but the map is no longer
        // read once multiUser is false.
        multiUser = users.size() > 1;

        if (multiUser) {
            mapUserViews(users);
        }
    }

    private void mapUserViews(List<CallUser> users) {
        // setUsers calls this only with two or more users, so the guard does not fire from there.
        if (users == null || users.size() <= 1)
            throw new IllegalStateException("Multi call cannot be with less then " + (users != null ? 1 : 0) + " user ");

        if (userViews == null) {
            userViews = new HashMap<>();
        } else {
            userViews.clear();
        }

        // Only the first two users get labels; with three users, the third has no entry and its
        // updates are dropped. Two users with the same avatar URL leave one entry, pointing at the
        // second label.
        for (int i = 0; i < maxUsers; i++) {
            userViews.put(users.get(i).getParticipant().getAvatarUrl(), userTextViews.get(i));
        }
    }

    @Override
    public void updateNetworkState(NetworkStateEnum state, ICallParticipant user) {
        // showState starts false, so every update hides the view until setShowState(true) is
        // called.
        if (!showState) {
            setVisibility(View.GONE);
            return;
        }

        if (multiUser) {
            // Matches the participant to a label by avatar URL, the same key that mapUserViews
            // stored.
            showStateForUser(state, user.getAvatarUrl());
        } else {
            showSingleState(state);
        }
    }

    private void showStateForUser(NetworkStateEnum state, String userIdentity) {
        // Null or empty URLs are skipped. An unknown URL yields a null label, which applyState
        // ignores, leaving visibility unchanged.
        if (TextUtils.isEmpty(userIdentity)) return;

        TextView targetView = (TextView) userViews.get(userIdentity);

        applyState(targetView, state);
    }

    private void showSingleState(NetworkStateEnum state) {
        showStatusLayout();

        // Both the color and the text come from resource ids carried by the state.
        statusView.setTextColor(ContextCompat.getColor(getContext(), state.getTextColorResId()));
        statusView.setText(state.getTextResId());
    }

    private void init(Context context, AttributeSet attrs) {
        resources = ApplicationClass.getInstance().getResources();
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        buildViews();
    }

    private void applyState(TextView targetView, NetworkStateEnum state) {
        if (targetView == null) return;

        // Shown before the label is updated, so the details row appears even if an earlier
        // single-user update hid it; the other label keeps its previous text.
        showDetailsLayout();
        targetView.setTextColor(ContextCompat.getColor(getContext(), state.getTextColorResId()));
        targetView.setText(state.getTextResId());
    }

    private void buildViews() {
        LinearLayout topRow = createRowLayout();
        titleView = createTitleView();
        statusView = createStatusView();

        topRow.addView(titleView);
        topRow.addView(statusView);
        addView(topRow);

        // The labels start with transparent text from createTextView, so a user with no reported
        // state shows nothing.
        for (int i = 0; i < maxUsers; i++)
            userTextViews.add(createUserView());

        detailsLayout = createRowLayout();
        detailsLayout.addView(userTextViews.get(0));
        detailsLayout.addView(createSplitter());
        detailsLayout.addView(userTextViews.get(1));

        addView(detailsLayout);
    }

    private TextView createTitleView() {
        TextView text = createTextView();
        text.setText(R.string.call_network_quality);
        LinearLayout.LayoutParams layoutParams = (LayoutParams) text.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        text.setLayoutParams(layoutParams);
        text.setTextColor(ContextCompat.getColor(getContext(), R.color.text_grey));
        text.setGravity(Gravity.CENTER);
        return text;
    }

    private void showDetailsLayout() {
        setVisibility(View.VISIBLE);
        titleView.setText(R.string.call_network_quality);
        statusView.setVisibility(View.GONE);
        detailsLayout.setVisibility(View.VISIBLE);
    }

    private void showStatusLayout() {
        setVisibility(View.VISIBLE);
        titleView.setText(R.string.call_network_quality);
        statusView.setVisibility(View.VISIBLE);
        detailsLayout.setVisibility(View.GONE);
    }

    private View createSplitter() {
        View splitter = new View(getContext());
        splitter.setLayoutParams(new LayoutParams(resources.getDimensionPixelOffset(R.dimen.call_network_quality_splitter_view_width),
                resources.getDimensionPixelOffset(R.dimen.call_network_quality_splitter_view_height)));
        splitter.setBackgroundColor(Color.WHITE);
        return splitter;
    }

    private TextView createStatusView() {
        TextView text = createTextView();
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.keypad_text_size));
        // The cast below relies on createTextView having set LinearLayout params; the left margin
        // spaces the status text away from the title.
        int leftMargin = resources.getDimensionPixelOffset(R.dimen.call_network_quality_view_margin);
        ((LinearLayout.LayoutParams) text.getLayoutParams()).setMargins(leftMargin, 0, 0, 0);
        return text;
    }

    private TextView createUserView() {
        TextView text = createTextView();
        text.setWidth(resources.getDimensionPixelOffset(R.dimen.call_network_quality_textview_width));
        text.setHeight(resources.getDimensionPixelOffset(R.dimen.call_network_quality_textview_height));
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_keyline_11));
        // Equal side margins on each label, together with the splitter, keep the two labels apart.
        int margin = resources.getDimensionPixelOffset(R.dimen.call_network_quality_view_margin);
        ((LinearLayout.LayoutParams) text.getLayoutParams()).setMargins(margin, 0, margin, 0);
        text.setGravity(Gravity.CENTER);
        return text;
    }

    private TextView createTextView() {
        TextView text = new TextView(getContext());
        text.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        text.setTypeface(Typeface.DEFAULT);
        // Text stays transparent until a state sets a real color; only the title overrides it when
        // created.
        text.setTextColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        return text;
    }

    private LinearLayout createRowLayout() {
        LinearLayout row = new LinearLayout(getContext());
        LayoutParams params;
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centres the row within this vertical layout, while the row's own gravity centres its
        // children.
        params.gravity = Gravity.CENTER;
        row.setLayoutParams(params);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        return row;
    }
}

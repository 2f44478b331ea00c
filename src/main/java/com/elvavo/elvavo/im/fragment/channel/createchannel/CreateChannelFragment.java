/*
 * First step of channel creation: it gathers a name and a description and previews a gradient
 * avatar built from the typed name. A check menu item is enabled only while the trimmed name is
 * non-empty. Pressing it pushes the CREATE_CHANNEL_LINK fragment and passes both values as
 * arguments under "CHANNEL_NAME" and "DESCRIPTION". The same keys hold the raw text in
 * onSaveInstanceState, and onViewCreated reads them back. doneMenuItem stays null until
 * onPrepareOptionsMenu runs. Until then setActionsEnabled does nothing, so onPrepareOptionsMenu
 * works out the enabled state again itself.
 */
package com.elvavo.elvavo.im.fragment.channel.createchannel;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elvavo.Log;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.elvavo.im.ui.simple.SimpleTextWatcher;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.FragmentNavigationManager;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.fragmentbase.ElvavoFragmentBase;
import com.elvavo.elvavo.utils.StringUtil;
import com.elvavo.elvavo.utils.UiUtils;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.image.AvatarGradient;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.welvetra.wispiapp.R;

public class CreateChannelFragment extends ElvavoFragmentBase {

    private static final String TAG = "CreateChannelFragment";
    private MenuItem doneMenuItem;
    ElvavoImageView avatarView;
    EditText nameInput;
    private EditText descriptionInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstance) {
        Log.debug(TAG, "onCreateView");
        View fragmentView = inflater.inflate(R.layout.create_channel_basic_info, container, false);
        avatarView = (ElvavoImageView) fragmentView.findViewById(R.id.channel_icon);
        // Starts with a nameless gradient until the user types a name.
        ImageManager.getInstance().loadGradientAvatar(avatarView, new AvatarGradient());
        nameInput = (EditText) fragmentView.findViewById(R.id.channel_name);
        descriptionInput = (EditText) fragmentView.findViewById(R.id.channel_description);
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);

        setHasOptionsMenu(true);

        // Runs on every text change, including the setText during restore below. A restored name
        // therefore also refreshes the avatar and the done item's state.
        nameInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (avatarView != null) {
                    if (hasChannelName()) {
                        setActionsEnabled(true);
                        // The gradient is rebuilt from the raw text on each keystroke, so the
                        // preview follows the name as it is typed.
                        ImageManager.getInstance().loadGradientAvatar(avatarView, new AvatarGradient(nameInput.getText().toString(), null));
                    } else {
                        setActionsEnabled(false);
                        ImageManager.getInstance().loadGradientAvatar(avatarView, new AvatarGradient());
                    }
                } else {
                    setActionsEnabled(false);
                }
            }
        });

        if (savedInstance != null) {
            String name = savedInstance.getString("CHANNEL_NAME");

            // Only non-empty saved values are written back. A null from a missing key counts as
            // empty under TextUtils.isEmpty.
            if (!TextUtils.isEmpty(name)) {
                nameInput.setText(name);
            }

            String description = savedInstance.getString("DESCRIPTION");

            if (!TextUtils.isEmpty(description)) {
                descriptionInput.setText(description);
            }
        }

        // Focus and the soft keyboard go to the name field, since the done item stays disabled
        // until a name exists.
        nameInput.requestFocus();
        UiUtils.showKeyboard(getActivity(), nameInput);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreen(getActivity(), "Channel Creation screen", TAG);
    }

    private void setActionsEnabled(boolean enabled) {
        if (doneMenuItem == null) {
            // Menu not prepared yet
            return;
        }

        doneMenuItem.setEnabled(enabled);
        // Dims the icon to 80 out of 255 alpha, about 31 percent, so the disabled state is visible
        // and not only enforced.
        doneMenuItem.getIcon().setAlpha(enabled ? 255 : 80);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.debug(TAG, "onPrepareOptionsMenu");

        MainActivity activity = (MainActivity) getActivity();

        // The action bar belongs to the activity, so this fragment sets the title and the menu
        // only while it is the current fragment.
        if (isCurrentFragment() && activity != null) {
            final ActionBar actionBar = activity.getSupportActionBar();

            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);

            // Back arrow icon
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left_white_24dp);

            actionBar.setTitle(R.string.new_channel);

            // Add done button
            menu.clear();
            // Id 1001 is the value onOptionsItemSelected checks. menu.clear first removes any
            // items left from before, so only this done item remains.
            doneMenuItem = menu.add(Menu.NONE, 1001, Menu.NONE, R.string.gallery_click);
            doneMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            doneMenuItem.setIcon(R.drawable.ic_check_white_24dp);
            doneMenuItem.setVisible(true);
            // Applies the name check now, because any earlier calls to setActionsEnabled were
            // dropped while doneMenuItem was null.
            setActionsEnabled(hasChannelName());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (isCurrentFragment() && item.getItemId() == 1001) {
            nameInput.clearFocus();
            descriptionInput.clearFocus();
            submitChannel();
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void submitChannel() {
        if (!isVisible()) {
            return;
        }

        // Trimmed with the same helper hasChannelName uses, so the value sent matches the one that
        // enabled the done item.
        final String channelName = StringUtil.trimNonBreakingSpaces(nameInput.getText().toString());
        final String description = StringUtil.trimNonBreakingSpaces(descriptionInput.getText().toString());

        final FragmentNavigationManager fragmentNavigationManager = ((MainActivity) getActivity()).getNavigationManager();

        // Skips the push if the link fragment is already on the stack, so a second press cannot
        // add a duplicate. The done item is disabled only after a push is committed.
        if(!fragmentNavigationManager.hasFragment(FragmentInfo.CREATE_CHANNEL_LINK))
        {
            fragmentNavigationManager.beginTransaction()
                    .replace(FragmentInfo.CREATE_CHANNEL_LINK)
                    .setFragmentProcessor((fragment, info) -> {
                        Bundle bundle = new Bundle();
                        bundle.putString("CHANNEL_NAME", channelName);
                        bundle.putString("DESCRIPTION", description);
                        fragment.setArguments(bundle);
                    })
                    .commit();
            setActionsEnabled(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        Log.debug(TAG, "onSaveInstanceState");
        // The views exist only after onCreateView. If this runs before then, nothing is saved, and
        // a later restore finds no values.
        if (nameInput != null && descriptionInput != null) {
            bundle.putString("CHANNEL_NAME", nameInput.getText().toString());
            bundle.putString("DESCRIPTION", descriptionInput.getText().toString());
        }
        super.onSaveInstanceState(bundle);
    }

    /**
     * Shared by the text watcher and onPrepareOptionsMenu, so both decide the done state by the
     * same rule. A name made only of trimmed spaces counts as no name.
     */
    final boolean hasChannelName() {
        final String channelName = StringUtil.trimNonBreakingSpaces(nameInput.getText().toString());
        return !TextUtils.isEmpty(channelName);
    }

    @Override
    public void onConnected(IElvavoConnect connector) {

    }
}

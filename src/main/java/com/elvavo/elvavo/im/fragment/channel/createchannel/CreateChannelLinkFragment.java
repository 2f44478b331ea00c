/*
 * Lets the user choose the link for a new public channel. The field always holds the channel URL
 * prefix followed by the typed id, and every change passes through LinkTextWatcher, which keeps
 * the prefix in place and calls updateValidationState. That method checks the id locally, then
 * starts a ValidateChannelUrlTask whose ValidateUrlCallback posts the answer to a Handler; the
 * Handler colours the message and enables or disables Done. Done runs CreateChannelTask with the
 * name and description from the fragment arguments. While the fragment is visible,
 * CreateChannelCallback then posts either a switch to member selection or an error dialog that
 * revalidates when dismissed.
 */
package com.elvavo.elvavo.im.fragment.channel.createchannel;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.dialog.ElvavoProgressDialog;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.FragmentNavigationManager;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.fragmentbase.ElvavoFragmentBase;
import com.elvavo.elvavo.utils.ChannelChatRoomUtil;
import com.elvavo.elvavo.utils.UiUtils;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.task.TaskExecutor;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;
import android.support.v4.app.Fragment;
import android.text.Editable;
import com.elvavo.elvavo.im.ui.simple.SimpleTextWatcher;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

public class CreateChannelLinkFragment extends ElvavoFragmentBase {

    static final String logTag = "CreateChannelLinkFragment";

    /**
     * Runs both the availability lookups and the create request, so cancelling one lookup must not
     * touch the others; onDestroyView cancels every task on it.
     */
    private final TaskExecutor taskExecutor = new TaskExecutor();
    EditText linkEditText;
    TextView linkValidMessage;
    ProgressBar validationProgress;

    private MenuItem doneMenuItem;
    ElvavoProgressDialog progressDialog;

    /**
     * Text placed before every channel id. getChannelId and updateValidationState strip exactly
     * this many characters, so the field text must never be shorter than it.
     */
    String channelUrlPrefix;
    /**
     * The prefix followed by the lowercased channel link string in the hint colour. It is put into
     * the field as real text by setText, not set as an Android hint.
     */
    CharSequence prefixedHint;
    int invalidColor;
    /**
     * Read in onViewCreated; validColor is used only for the available message, invalidColor for
     * the guide, taken and failed messages.
     */
    int validColor;


    /**
     * Latest availability lookup, kept only so the next lookup or a failed local check can cancel
     * it.
     */
    private ValidateChannelUrlTask validateTask;
    /**
     * Set just before the fragment calls setText itself, so that the watcher's next
     * afterTextChanged only moves the cursor to the end; the watcher clears it again.
     */
    boolean suppressWatcher;

    /**
     * True until the first change to the text; while it is set, the watcher runs enforcePrefix,
     * which clears it, so the coloured hint is swapped for the bare prefix once.
     */
    boolean autoPrefix = true;

    /**
     * Static entry points that let the nested helper classes reach the private methods below.
     */
    static void accessShowError(CreateChannelLinkFragment fragment, ElvavoError error, String info) {
        fragment.showError(error, info);
    }

    static void accessSetChannelLinkText(CreateChannelLinkFragment fragment, CharSequence text) {
        fragment.setChannelLinkText(text);
    }

    static void accessSwitchToMemberSelect(CreateChannelLinkFragment fragment, String channelId) {
        fragment.switchToMemberSelect(channelId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.channel_url_create, container, false);

        linkEditText = (EditText) view.findViewById(R.id.link_edittext);
        linkValidMessage = (TextView) view.findViewById(R.id.link_valid_message);
        validationProgress = (ProgressBar) view.findViewById(R.id.validation_progress);

        // Created once per view; createChannel shows it and whichever runnable handles the create
        // result dismisses it.
        progressDialog = ElvavoDialogFactory.createProgressDialog(inflater.getContext());

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Needed before setupEditText, which derives the starting text and the length limit from
        // it.
        channelUrlPrefix = ChannelChatRoomUtil.getChannelUri();

        Spannable placeHintSpannable = new SpannableString(getString(R.string.channel_link).toLowerCase());
        placeHintSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.channel_url_hint)),
                0, placeHintSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        prefixedHint = TextUtils.concat(channelUrlPrefix, placeHintSpannable);

        // setupEditText sets its text before attaching the watcher, so no validation runs yet and
        // the colours read below are set before the first edit needs them.
        setupEditText();

        validColor = ContextCompat.getColor(getContext(), R.color.channel_url_valid);
        invalidColor = ContextCompat.getColor(getContext(), R.color.channel_url_invalid);

        // Lets onPrepareOptionsMenu add the Done item.
        setHasOptionsMenu(true);

        // Reads back the text saved by onSaveInstanceState under the same key; an empty saved link
        // leaves the hint in place.
        if (savedInstanceState != null) {
            final String link = savedInstanceState.getString("channelLink");
            if (!TextUtils.isEmpty(link)) {
                setChannelLink(link);
            }
        }

        // Focus changes what the watcher restores: with focus, text that lost its prefix is reset
        // to the bare prefix instead of the hint.
        linkEditText.requestFocus();
        UiUtils.showKeyboard(getActivity(), linkEditText);
    }

    /**
     * Marks the change as the fragment's own, so the afterTextChanged caused by this setText only
     * moves the cursor to the end.
     */
    private void setChannelLink(String link) {
        suppressWatcher = true;
        linkEditText.setText(link);
    }

    /**
     * Same as setChannelLink but takes a CharSequence, so spans such as the coloured hint are
     * kept.
     */
    private void setChannelLinkText(CharSequence text) {
        suppressWatcher = true;
        linkEditText.setText(text);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the whole field text, prefix included, under the key onViewCreated reads.
        outState.putString("channelLink", linkEditText.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        Analytics.logScreen(getActivity(), "Channel Link screen", logTag);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides the keyboard that onViewCreated shows, whenever the screen goes to the background.
        linkEditText.clearFocus();
        UiUtils.hideKeyboard(linkEditText.getContext(), linkEditText);
    }

    /**
     * Returns everything after the prefix; with prefix P and text P followed by mychan, the result
     * is mychan. A text shorter than the prefix would make substring throw, so the watcher must
     * have kept the prefix.
     */
    final String getChannelId() {
        return linkEditText.getText().toString().substring(channelUrlPrefix.length());
    }

    private void setupEditText() {
        linkEditText.setText(prefixedHint);
        // the channel id after the prefix may have at most 32 characters
        linkEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(channelUrlPrefix.length() + 32)});
        // Attached after the starting setText, so the initial hint does not trigger validation.
        linkEditText.addTextChangedListener(new LinkTextWatcher(this));
    }

    /**
     * Turns the first edit of the hint into a prefixed id. Typing x at the end makes the text the
     * hint plus x, which starts with the hint, so the field becomes the prefix plus x. An edit
     * inside the hint breaks the match, so the field falls back to the bare prefix.
     */
    final void enforcePrefix() {
        autoPrefix = false;
        String channelLink = linkEditText.getText().toString();
        if (channelLink.startsWith(prefixedHint.toString())) {
            setChannelLinkText(TextUtils.concat(channelUrlPrefix, channelLink.substring(prefixedHint.length())));
        } else {
            setChannelLinkText(channelUrlPrefix);
        }
    }

    /**
     * Reached from the Done item only. The arguments must hold CHANNEL_NAME, while DESCRIPTION may
     * be absent and is passed on as null.
     */
    private void createChannel() {
        Bundle bundle = getArguments();

        // Missing arguments throw here instead of being reported to the user.
        if (bundle == null) {
            throw new IllegalArgumentException("No arguments passed to create channel.");
        }

        String channelName = bundle.getString("CHANNEL_NAME");
        String description = bundle.getString("DESCRIPTION");

        if (channelName == null) {
            throw new IllegalArgumentException("Not enough arguments passed to create channel: missing channel name");
        }
        // Done is disabled and the dialog shown before the task starts, so another tap cannot send
        // a second create request.
        disableDone();
        progressDialog.showDialog();

        // The id is read from the field now and passed to the task as a string; the callback keeps
        // only a reference to this fragment.
        taskExecutor.execute(new CreateChannelTask(getChannelId(), channelName, description, new CreateChannelCallback(this)));
    }

    private void switchToMemberSelect(final String channelId) {
        Log.debug(logTag, "switchToMemberSelectFragment link:" + channelId);

        // The create answer can arrive after the user has left; in that case no navigation
        // happens.
        if (!isVisible()) {
            Log.error(logTag, "CreateChannelFragment has been released.");
            return;
        }

        MainActivity activity = (MainActivity) getActivity();
        FragmentNavigationManager manager = activity.getNavigationManager();

        // Replaces this screen with the members screen, using the RESET back-stack strategy and
        // the id as tag. ChannelIdArgumentsProcessor passes the id as CHANNEL_ID, which
        // CreateChannelMembersFragment reads in onViewCreated.
        manager.beginTransaction()
                .replace(FragmentInfo.CREATE_CHANNEL_MEMBERS)
                .setBackStackStrategy(FragmentInfo.BackStackStrategy.RESET)
                .setTag(channelId)
                .setFragmentProcessor(new ChannelIdArgumentsProcessor(this, channelId)).commit();
    }

    /**
     * Rebuilds the menu each time it is prepared. It clears the menu and adds Done with id 1001,
     * the id that onOptionsItemSelected matches. Done starts disabled, then the current text is
     * revalidated, so only a new available answer enables it.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MainActivity activity = (MainActivity) getActivity();
        // Leaves the action bar and menu alone when this is not the current fragment or the
        // activity is gone.
        if (isCurrentFragment() && activity != null) {
            final ActionBar ab = activity.getSupportActionBar();

            ab.setDisplayShowCustomEnabled(false);
            ab.setDisplayShowTitleEnabled(true);
            ab.setHomeAsUpIndicator(R.drawable.ic_arrow_left_white_24dp);

            ab.setTitle(R.string.Settings);

            menu.clear();

            doneMenuItem = menu.add(Menu.NONE, 1001, Menu.NONE, R.string.DONE);
            doneMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            doneMenuItem.setIcon(R.drawable.ic_check_white_24dp);
            doneMenuItem.setVisible(true);

            disableDone();

            // The field is null until onCreateView has run.
            if (linkEditText != null) {
                updateValidationState();
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case 1001:
                createChannel();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The item is null until the menu is first prepared, so earlier calls do nothing. Alpha 255
     * draws the icon fully opaque.
     */
    final void enableDone() {
        if (doneMenuItem != null) {
            doneMenuItem.setEnabled(true);
            doneMenuItem.getIcon().setAlpha(255);
        }
    }

    /**
     * Alpha 80 of 255 dims the icon to match the disabled state.
     */
    final void disableDone() {
        if (doneMenuItem != null) {
            doneMenuItem.setEnabled(false);
            doneMenuItem.getIcon().setAlpha(80);
        }
    }

    /**
     * The navigation is posted to the main thread instead of running in the callback's thread;
     * nothing is posted once the fragment is not visible.
     */
    final void onChannelCreated() {
        if (isVisible()) {
            ElvavoServiceExecutor.postToMainThread(new SwitchToMemberSelectRunnable(this));
        }
    }

    /**
     * The info string is only logged; the dialog that ShowCreateErrorRunnable shows is built from
     * the error code alone.
     */
    private void showError(final ElvavoError error, final String info) {

        Log.debug(logTag, "Error during channel creation: " + error.getCode() + " " + info);

        if (isVisible()) {
            ElvavoServiceExecutor.postToMainThread(new ShowCreateErrorRunnable(this, error));
        }
    }

    /**
     * Local check run before any network lookup. An id like abcd, with 4 characters, or one that
     * ElvavoCCC.isValidChannelId rejects, shows the guide message in the invalid colour and
     * returns false. The upper bound of 32 is not tested here; the length filter set in
     * setupEditText keeps the id from going past it.
     */
    private boolean validateLinkLength(String link) {
        // channel ids need 5 to 32 characters
        if (link.length() < 5 ||
                !ElvavoCCC.isValidChannelId((CharSequence) link)) {
            final String msg = getString(R.string.channel_url_guide,
                    5,
                    32);
            linkValidMessage.setTextColor(invalidColor);
            linkValidMessage.setText(msg);
            linkValidMessage.setVisibility(View.VISIBLE);
            return false;
        }

        // INVISIBLE rather than GONE keeps the message's space in the layout.
        linkValidMessage.setVisibility(View.INVISIBLE);
        return true;
    }

    private void checkChannelAvailable(final String link) {
        Log.debug(logTag, "checkChannelIdAvailable: " + link);

        // Only the newest lookup should report back, so only the previous lookup is cancelled.
        // Other tasks on the shared executor, such as a running create, keep going.
        if (validateTask != null) {
            validateTask.cancel();
        }

        // The spinner stays until the Handler callback hides it, or the watcher hides it on the
        // next user edit.
        validationProgress.setVisibility(View.VISIBLE);
        // Each lookup gets a new callback with its own Handler, bound to the looper of the thread
        // calling this method.
        validateTask = new ValidateChannelUrlTask(link, new ValidateUrlCallback(this));
        taskExecutor.execute(validateTask);
    }

    /**
     * Has three outcomes. Text equal to the hint or the bare prefix clears the message. A locally
     * valid id starts an availability lookup. Otherwise the pending lookup is cancelled and Done
     * stays as it is. Example: the prefix plus abc fails the 5-character check and shows the
     * guide, while the prefix plus abcde is sent for lookup.
     */
    final void updateValidationState() {
        String link = linkEditText.getText().toString();
        // Assumes the text starts with the prefix, as the watcher keeps it.
        String linkId = link.substring(channelUrlPrefix.length());
        if (link.equals(prefixedHint.toString()) || link.equals(channelUrlPrefix)) {
            linkValidMessage.setText("");
            linkValidMessage.setVisibility(View.INVISIBLE);
        } else if (validateLinkLength(linkId)) {
            checkChannelAvailable(linkId);
        } else {
            if (validateTask != null) {
                validateTask.cancel();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels every task on the shared executor when the views go away; the result paths also
        // check isVisible before posting or handling results.
        taskExecutor.cancelAll();
    }

    /**
     * Puts the new channel id into the next fragment's arguments under CHANNEL_ID when the
     * navigation manager changes fragments.
     */
    static class ChannelIdArgumentsProcessor implements FragmentNavigationManager.FragmentProcessor {
        final CreateChannelLinkFragment fragment;
        final String channelId;

        ChannelIdArgumentsProcessor(CreateChannelLinkFragment fragment, String channelId) {
            this.fragment = fragment;
            this.channelId = channelId;
        }

        @Override
        public void onFragmentChanged(Fragment froInfo, FragmentInfo toInfo) {
            // A new Bundle replaces any arguments the target fragment already had.
            Bundle bundle = new Bundle();
            bundle.putString("CHANNEL_ID", this.channelId);
            froInfo.setArguments(bundle);
        }
    }

    /**
     * Sends the create result back to the fragment: success to onChannelCreated, failure to
     * showError, and each of them checks visibility before posting UI work.
     */
    static class CreateChannelCallback implements CreateChannelTask.Callback {

            final CreateChannelLinkFragment fragment;


            CreateChannelCallback(CreateChannelLinkFragment fragment) {
                this.fragment = fragment;
            }

            @Override
            public void onTaskCreated(CreateChannelTask task) {
                this.fragment.onChannelCreated();
            }

            @Override
            public void onTaskCreateFailed(CreateChannelTask task, ElvavoError error, String info) {
                CreateChannelLinkFragment.accessShowError(this.fragment, error, info);
            }

        }

    /**
     * Runs on every change to the field, including the fragment's own setText calls. enforcePrefix
     * may call setText, which re-enters this method and clears suppressWatcher there, so the outer
     * call then validates the rewritten text.
     */
    static class LinkTextWatcher extends SimpleTextWatcher {
       final CreateChannelLinkFragment fragment;

       LinkTextWatcher(CreateChannelLinkFragment fragment) {
          this.fragment = fragment;
       }

       @Override
       public void afterTextChanged(Editable s) {
          // Runs only until the first change; see autoPrefix.
          if(this.fragment.autoPrefix) {
             this.fragment.enforcePrefix();
          }

          // Cleared here so that only the one change caused by the fragment's own setText is
          // skipped.
          if(this.fragment.suppressWatcher) {
             this.fragment.suppressWatcher = false;
             this.fragment.linkEditText.setSelection(this.fragment.linkEditText.getText().length());
          } else {
             String text = s.toString();
             boolean focus = this.fragment.linkEditText.hasFocus();
             // Done stays disabled until a lookup reports an id available.
             this.fragment.disableDone();
             this.fragment.validationProgress.setVisibility(4);
             // Deleting a character of the prefix gives text that no longer starts with it, so the
             // field is reset: a focused field gets the bare prefix to type after, an unfocused
             // one the coloured hint.
             if(!text.startsWith(this.fragment.channelUrlPrefix)) {
                CreateChannelLinkFragment.accessSetChannelLinkText(this.fragment, focus?this.fragment.channelUrlPrefix:this.fragment.prefixedHint);
                this.fragment.linkEditText.setSelection(this.fragment.linkEditText.getText().length());
             } else {
                this.fragment.updateValidationState();
             }
          }

       }
    }

    /**
     * Runs on the main thread after a failed create. It dismisses the progress dialog and shows a
     * request-error dialog for the error code. When that dialog is dismissed, the current text is
     * revalidated, so Done comes back only after a new available answer.
     */
    static class ShowCreateErrorRunnable implements Runnable {
             final CreateChannelLinkFragment fragment;
             final ElvavoError error;

        ShowCreateErrorRunnable(CreateChannelLinkFragment fragment, ElvavoError error) {
            this.fragment = fragment;
            this.error = error;
        }

                @Override
                public void run() {
                    this.fragment.progressDialog.dismiss();
                    AlertDialog errorDialog = ElvavoDialogFactory.getInstance().createRequestErrorDialog(this.fragment.getActivity(), this.error.getCode());
                    errorDialog.setOnDismissListener(new ShowCreateErrorRunnable.RevalidateOnDismissListener(this));
                    errorDialog.show();
                }

        static class RevalidateOnDismissListener implements DialogInterface.OnDismissListener {
           final ShowCreateErrorRunnable owner;

           RevalidateOnDismissListener(ShowCreateErrorRunnable owner) {
              this.owner = owner;
           }

           @Override
           public void onDismiss(DialogInterface dialog) {
              this.owner.fragment.updateValidationState();
           }
        }
    }

    /**
     * Runs on the main thread after a successful create; the id is read again from the field text,
     * not taken from the task.
     */
    static class SwitchToMemberSelectRunnable implements Runnable {
        final CreateChannelLinkFragment fragment;

        SwitchToMemberSelectRunnable(CreateChannelLinkFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            this.fragment.progressDialog.dismiss();
            CreateChannelLinkFragment.accessSwitchToMemberSelect(this.fragment, this.fragment.getChannelId());
        }
    }

    /**
     * Turns the three task outcomes into Handler messages: 102 for available, 103 for taken, 104
     * for a failed check. ValidationResultCallback then updates the views on the Handler's thread,
     * and the checked link travels as msg.obj.
     */
    static class ValidateUrlCallback implements ValidateChannelUrlTask.Callback {

            final CreateChannelLinkFragment fragment;

            private Handler handler;

            ValidateUrlCallback(CreateChannelLinkFragment fragment) {
                this.fragment = fragment;
                // A Handler built without a Looper argument uses the looper of the thread that
                // creates it, here the thread calling checkChannelAvailable.
                this.handler = new Handler(new ValidateUrlCallback.ValidationResultCallback(this));

            }

            @Override
            public void onUrlAvailable(ValidateChannelUrlTask task, String link) {
                this.handler.obtainMessage(102, link).sendToTarget();
            }

            @Override
            public void onUrlAlreadyExists(ValidateChannelUrlTask task, String link) {
                this.handler.obtainMessage(103, link).sendToTarget();
            }

            @Override
            public void onUrlCheckFailed(ValidateChannelUrlTask task, String link, ElvavoError error, String info) {
                Log.error(CreateChannelLinkFragment.logTag, "Fail to check URL: " + error.name() + " " + info);
                this.handler.obtainMessage(104, link).sendToTarget();
            }

        static class ValidationResultCallback implements Handler.Callback {
                final ValidateUrlCallback callback;

                ValidationResultCallback(ValidateUrlCallback callback) {
                    this.callback = callback;
                }

                @Override
                public boolean handleMessage(Message msg) {
                    if (!this.callback.fragment.isVisible()) {
                        return true;
                    }

                    this.callback.fragment.validationProgress.setVisibility(View.INVISIBLE);

                    String link = this.callback.fragment.linkEditText.getText().toString();
                    if (link.equals(this.callback.fragment.channelUrlPrefix)) {
                        this.callback.fragment.linkValidMessage.setText("");
                        this.callback.fragment.linkValidMessage.setVisibility(View.INVISIBLE);
                        return true;
                    }

                    switch (msg.what) {
                        case 102:
                            this.callback.fragment.linkValidMessage.setTextColor(this.callback.fragment.validColor);
                            this.callback.fragment.linkValidMessage.setText(this.callback.fragment.getString(R.string.channel_name_available, (String) msg.obj));
                            this.callback.fragment.linkValidMessage.setVisibility(View.VISIBLE);
                            this.callback.fragment.enableDone();
                            break;
                        case 103:
                            this.callback.fragment.linkValidMessage.setTextColor(this.callback.fragment.invalidColor);
                            this.callback.fragment.linkValidMessage.setText(R.string.channel_name_taken);
                            this.callback.fragment.linkValidMessage.setVisibility(View.VISIBLE);
                            this.callback.fragment.disableDone();
                            break;
                        case 104:
                            this.callback.fragment.linkValidMessage.setTextColor(this.callback.fragment.invalidColor);
                            this.callback.fragment.linkValidMessage.setText(R.string.channel_checking_time_out);
                            this.callback.fragment.linkValidMessage.setVisibility(View.VISIBLE);
                            this.callback.fragment.disableDone();
                            break;
                    }

                    return true;
                }
            }
    }
}

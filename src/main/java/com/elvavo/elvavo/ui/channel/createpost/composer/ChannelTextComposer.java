/*
 * Composes text posts and keeps a draft for each channel in private SharedPreferences, while also
 * driving the soft keyboard. onResume restores the draft into the edit field and onPause saves it
 * back, or removes it once message 105 has set clearDraftOnDestroy; onDestroyView also removes it
 * when the layout has switched to a non-TEXT composer. Every text change recomputes the layout's
 * ready-to-publish flag from the trimmed text. handleMessage acts on codes 101, 104 and 105 only
 * after the superclass declines them.
 */
package com.elvavo.elvavo.ui.channel.createpost.composer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.elvavo.elvavo.im.ui.sharepanel.EmoticonInputController;
import com.elvavo.elvavo.im.ui.sharepanel.SharePanelItemClickEvent;
import com.elvavo.elvavo.im.ui.sharepanel.SharePanelType;
import com.elvavo.elvavo.im.ui.simple.SimpleTextWatcher;
import com.elvavo.elvavo.ui.channel.createpost.ChannelComposerType;
import com.elvavo.elvavo.ui.channel.createpost.composer.data.ChannelComposeData;
import com.elvavo.elvavo.ui.channel.createpost.composer.data.TextComposeData;
import com.elvavo.elvavo.widget.ElvavoEditText;
import com.welvetra.wispiapp.R;

public class ChannelTextComposer extends ChannelPostComposer implements EmoticonInputController.Listener {

    private ElvavoEditText editText;
    private EmoticonInputController emoticonController;
    private SharedPreferences preferences;
    /**
     * Set only by message 105; it makes onPause delete the stored draft instead of saving the
     * current text.
     */
    private boolean clearDraftOnDestroy = false;

    @Override
    public ChannelComposeData createComposeData() {
        return getComposeData();
    }

    /**
     * Posted rather than run directly, so showSoftInput happens after pending focus work on the
     * view; setKeyboardVisible(false) removes it so a queued show cannot reopen the keyboard after
     * a hide.
     */
    private Runnable showKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            Context context = getContext();
            if (context != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(editText, 0);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.channel_compose_view_text, container, false);
        editText = (ElvavoEditText) findViewOf(layout, R.id.edit_text);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // One private preferences file holds the drafts of every channel, each under the key from
        // getDraftKey.
        preferences = getActivity().getSharedPreferences("ChannelTextComposer", Context.MODE_PRIVATE);

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus shows the keyboard only while item 0 is selected; losing focus
                // always hides it.
                setKeyboardVisible(hasFocus && createPostLayout.getCurrentSelectedPosition() == 0);
            }
        });
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A tap released on the field while another item is selected switches the
                    // layout back to item 0.
                    if (createPostLayout.getCurrentSelectedPosition() != 0) {
                        createPostLayout.selectItem(0);
                    }
                }
                // Returning false leaves the event to the EditText, so cursor placement and focus
                // still work.
                return false;
            }
        });

        emoticonController = new EmoticonInputController(editText, this);

        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                updateReadyState(editable.toString());
            }
        });

        //focus edittext on start
        if (savedInstanceState == null) {
            editText.requestFocus();
        }
    }

    /**
     * Whitespace-only text is not publishable: "  " trims to length 0 and sets the flag false.
     */
    private void updateReadyState(String text) {
        if (text.trim().length() > 0) {
            createPostLayout.setReadyToPublish(true);
        } else {
            createPostLayout.setReadyToPublish(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        setKeyboardVisible(false);

        // The draft survives only if the layout reports the TEXT composer or no type; a switch to
        // any other composer type discards it.
        ChannelComposerType type = createPostLayout.getCurrentComposerType();
        if (type != null && type != ChannelComposerType.TEXT) {
            clearDraft();
        }
    }

    private void clearDraft() {
        preferences.edit().remove(getDraftKey()).apply();
    }

    @Override
    protected boolean handleSharePanelClick(SharePanelItemClickEvent event) {
        // The superclass result is ignored and this override always reports the click handled;
        // only emoticon panel clicks reach the emoticon controller.
        super.handleSharePanelClick(event);
        if (event.panelType == SharePanelType.emoticon) {
            emoticonController.onSharePanelItemClick(event);
        }
        return true;
    }

    public TextComposeData getComposeData() {
        // Leading and trailing whitespace is dropped, so "  hi " is published as "hi".
        return new TextComposeData(getChannelId(), editText.getText().toString().trim());
    }

    @Override
    public void onEmoticonInput(EmoticonInputController controller) {
        //No op
    }

    @Override
    public void onResume() {
        super.onResume();

        // Overwrites whatever the field holds with the stored draft; this is the counterpart of
        // saveDraft in onPause.
        restoreDraft();

        // Posted so that focusability returns after resume finishes, undoing the disabling that
        // onPause does when another item is selected.
        editText.post(new Runnable() {
            @Override
            public void run() {
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
            }
        });

        // The final ready state comes from the trimmed text: for a draft of "  ", restoreDraft
        // sets the flag true and this call then sets it false.
        updateReadyState(editText.getText().toString());
    }

    @Override
    public void onPause() {
        super.onPause();

        if (clearDraftOnDestroy) {
            clearDraft();
        } else {
            saveDraft();
        }

        // With another item selected, the field is made non-focusable so it cannot take focus and
        // raise the keyboard; onResume makes it focusable again.
        if (createPostLayout.getCurrentSelectedPosition() != 0) {
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
        }
    }

    @Override
    public boolean isComposerHidden() {
        // The text is not trimmed, so a field holding only spaces counts as shown.
        return TextUtils.isEmpty(editText.getText());
    }

    private void restoreDraft() {
        // Defaults to an empty string when this channel has no draft, which clears the field.
        String draft = preferences.getString(getDraftKey(), "");

        editText.setText(draft);
        editText.setSelection(editText.getText().length());

        // setText has already fired the text watcher; this line sets the flag for any non-empty
        // draft, including one of only whitespace, and onResume recomputes it afterwards.
        if (draft.length() > 0) createPostLayout.setReadyToPublish(true);
    }

    private void saveDraft() {
        preferences.edit().putString(getDraftKey(), editText.getText().toString()).apply();
    }

    private String getDraftKey() {
        // Drafts are kept apart by channel id; for example, channel 42 uses
        // "ChannelTextComposer_42".
        return "ChannelTextComposer_" + getChannelId();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The codes below run only when the superclass did not handle the message, and its result
        // is returned unchanged, so these cases still report false.
        boolean bHandled = super.handleMessage(msg);

        if (!bHandled) {
            switch (msg.what) {
                case 101:
                    // Code 101 carries an Integer page: page 0 shows the keyboard and any other
                    // page hides it; a payload that is not an Integer is ignored.
                    if (msg.obj instanceof Integer) {
                        int page = (int) msg.obj;
                        if (page == 0) {
                            setKeyboardVisible(true);
                        } else {
                            setKeyboardVisible(false);
                        }
                    }
                    break;

                case 104:
                    editText.requestFocus();
                    break;

                case 105:
                    // This only flags the draft for removal; the removal happens at the next
                    // onPause.
                    clearDraftOnDestroy = true;
                    break;

                default:
                    break;
            }
        }

        return bHandled;
    }

    /**
     * Showing is deferred by posting to the view's queue; hiding first cancels any pending show
     * and then hides at once using the field's window token.
     */
    private void setKeyboardVisible(boolean visible) {
        if (visible) {
            editText.post(showKeyboardRunnable);
        } else {
            editText.removeCallbacks(showKeyboardRunnable);

            Context context = getContext();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }
    }
}

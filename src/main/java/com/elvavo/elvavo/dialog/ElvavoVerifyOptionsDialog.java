/*
 * A modal dialog fragment that lets the user pick a phone verification type (SMS or IVR),
 * optionally shows a confirm page, and reports the choice or a cancel through Callback. A caller
 * sets the fragment manager and options, then calls showIfNotShown. After the first layout pass,
 * showInitialPage opens either the confirm page for a preset type or the choose page. Every page
 * switch goes through transitionToPage, which fades out the current page, animates the root height
 * to the new page's measured height, then fades the new page in. A start-call local broadcast, and
 * a check in onActivityCreated, close the dialog while a native call or a call session is active.
 */
package com.elvavo.elvavo.dialog;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.TextView;

import com.elvavo.Log;
import com.elvavo.elvavo.call.CallManager;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.elvavo.elvavo.utils.SettingUtil;
import com.elvavo.management.messages.enums.ValidationType;
import com.welvetra.wispiapp.R;

public class ElvavoVerifyOptionsDialog extends DialogFragment {
    /**
     * Used both as the log tag and as the fragment tag, so showIfNotShown can find an earlier
     * instance under it.
     */
    static final String TAG = ElvavoVerifyOptionsDialog.class.getSimpleName();

    Callback callback = null;
    Context hostContext = null;
    FragmentManager hostFragmentManager = null;
    Dialog elvavoDialog = null;

    ViewGroup chooseActionPage = null;
    ViewGroup confirmActionPage = null;

    /**
     * The page now on screen. It stays null until the first transition ends, and transitionToPage
     * reads null as "first display" to skip the fade-out and the resize animation.
     */
    ViewGroup currentPage = null;

    private ViewGroup rootView = null;

    /**
     * initialType is set by the caller and decides whether the choose page is skipped.
     * selectedType is the type picked in this session and is cleared when the confirm page's close
     * button is pressed.
     */
    ValidationType initialType = null;
    ValidationType selectedType = null;
    private String countryCode = null;
    private String phoneNumber = null;
    private String titleText = null;

    private boolean dismissOnUrgentCall = true;
    /**
     * Set after a successful show and reset in onDismiss. It gates repeat calls to showIfNotShown
     * and the delayed page setup in onActivityCreated.
     */
    private boolean shown = false;
    private boolean smsConfirmRequired = true;
    private boolean ivrConfirmRequired = true;

    private boolean ready = true;

    private Animation fadeInAnimation = null;
    private Animation fadeOutAnimation = null;

    /**
     * Registered in onActivityCreated for the start-call local broadcast and unregistered in
     * onDestroyView. It rechecks the call state before dismissing, so the broadcast alone does not
     * close the dialog.
     */
    private BroadcastReceiver callStartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (shouldDismissForUrgentCall()) {
                Log.info(TAG, "Dismiss dialog due to urgent reason");

                dismiss();
            }
        }
    };

    /**
     * Sets current country code, being used in various dialog displays.
     *
     * @param countryCode
     */
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Sets current phone number, being used in various dialog displays.
     *
     * @param phoneNumber
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Sets initial verification type to be shown in confirm dialog(no choose dialog will be shown at beginning).
     *
     * @param initialType
     */
    public void setInitialType(ValidationType initialType) {
        this.initialType = initialType;
    }

    /**
     * Sets the fragment manager to use when showing this dialog. This must be called before calling
     * {@link #showIfNotShown()}.
     *
     * @param fragmentManager
     */
    public void setFragmentManager(FragmentManager fragmentManager) {
        hostFragmentManager = fragmentManager;
    }

    /**
     * True only when urgent dismissal is on and the CallManager singleton reports either an active
     * native call or an active call session.
     */
    final boolean shouldDismissForUrgentCall() {
        CallManager callManager = CallManager.getInstance();

        return dismissOnUrgentCall && (callManager.isNativeCallActive() || callManager.hasActiveCallSession());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The activity is kept because dismiss and both page setups later post work to its main
        // looper.
        hostContext = getActivity();

        elvavoDialog = ElvavoDialogFactory.getInstance().createDialogWithLayout(hostContext, R.layout.elvavo_verify_dialog);

        rootView = (ViewGroup) elvavoDialog.findViewById(R.id.root_view);

        chooseActionPage = (ViewGroup) rootView.findViewById(R.id.page_choose_action);
        confirmActionPage = (ViewGroup) rootView.findViewById(R.id.page_confirm_action);
        // Reset so the first transition of this dialog takes the path without animation.
        currentPage = null;

        fadeInAnimation = AnimationUtils.loadAnimation(hostContext, android.R.anim.fade_in);
        // Both fades last 100 ms, the same as the delay before each page setup posts showPage.
        fadeInAnimation.setDuration(100);
        fadeOutAnimation = AnimationUtils.loadAnimation(hostContext, android.R.anim.fade_out);
        fadeOutAnimation.setDuration(100);

        return elvavoDialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The back key and outside touches cannot close the dialog; only its buttons, the call
        // checks or dismiss do.
        setCancelable(false);

        if (dismissOnUrgentCall) {
            if (shouldDismissForUrgentCall()) {
                Log.info(TAG, "Dismiss dialog due to urgent reason");

                // Not registered here; it is kept so a later show of this instance can register it.
                dismiss();
            } else {
                // Registered only when no call is active at creation, so a dialog that is already
                // closing gets no receiver.
                LocalBroadcastManager.getInstance(hostContext).registerReceiver(callStartReceiver,
                                                                         new IntentFilter("com.elvavo.elvavo.event.start_call"));
            }
        } else {
            // With urgent dismissal off, the receiver is dropped so onDestroyView skips
            // unregistering it.
            callStartReceiver = null;
        }

        // If dialog has already been "shown", once it's being recreated, it may need correct handling of its
        // display so that there will be no noticeable flashes or moves
        if (shown) {
            // Hide dialog and prevent user from pressing any buttons for now
            elvavoDialog.getWindow().getDecorView().setVisibility(View.INVISIBLE);
            // Buttons on both pages stay disabled until showChooseActionPage or
            // showConfirmActionPage re-enables the ones on the page it sets up.
            setButtonsEnabled(chooseActionPage, false);
            setButtonsEnabled(confirmActionPage, false);

            // Once it's ready and laid-out well, let request to continue, which will determine what page to show
            ElvavoVerifyOptionsDialog.SingleGlobalLayoutListener listener =
                    new ElvavoVerifyOptionsDialog.SingleGlobalLayoutListener(rootView, new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            showInitialPage();
                        }
                    });
            // The page heights that transitionToPage copies into the root are only valid after a
            // layout pass. The wrapper removes itself, so showInitialPage runs once. This is the
            // only caller of showInitialPage, so pages appear only when shown is already true.
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregister
        if (callStartReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(hostContext).unregisterReceiver(callStartReceiver);
            } catch (Exception e) {
                // Any unregister failure is swallowed, and the reference is dropped so a later
                // destroy does not try again.
                callStartReceiver = null;
            }
        }
    }

    /**
     * With a preset type the confirm page opens directly; for example, initialType IVR gives
     * selectedType IVR and the call-number title. Otherwise the choose page opens.
     */
    final void showInitialPage() {
        // Show initial page if necessary
        if (initialType != null) {
            // No need to show choose action page, directly show confirm page
            selectedType = initialType;
            showConfirmActionPage();
        } else {
            // Need to show choose action page
            showChooseActionPage();
        }
    }

    /**
     * Requires setFragmentManager first: a null manager throws inside the try, is only logged, and
     * leaves shown false. A fragment already holding TAG is dismissed if it is this dialog type,
     * or else removed, before this one is shown.
     */
    public void showIfNotShown() {
        if (!shown) {
            try {
                Fragment prevFragment = hostFragmentManager.findFragmentByTag(TAG);
                if (prevFragment != null) {
                    if (prevFragment instanceof ElvavoVerifyOptionsDialog) {
                        ((ElvavoVerifyOptionsDialog) prevFragment).dismissAllowingStateLoss();
                    } else {
                        // Another fragment holds the tag, remove it
                        hostFragmentManager.beginTransaction().remove(prevFragment).commitAllowingStateLoss();
                    }
                }

                show(hostFragmentManager, TAG);
                // Set only after show returns without throwing, so a failed attempt can be
                // retried.
                shown = true;
            } catch (Exception e) {
                Log.error(TAG, e.toString(), e);
            }
        }
    }

    /**
     * Reports the flag, not the window state. It becomes true as soon as show is requested and
     * false once onDismiss runs.
     */
    public boolean isShowing() {
        return shown;
    }

    @Override
    public void dismiss() {
        // Use UI thread to close the dialog
        Context context = hostContext;
        // Falls back to the active MainActivity when onCreateDialog has not run yet. With no
        // context at all, the call does nothing.
        MainActivity mainActivity = MainActivity.getActiveInstance();
        if (context == null && mainActivity != null && !mainActivity.isFinishing()) {
            context = mainActivity;
        }

        if (context != null) {
            // Both steps run later on the main looper. Button handlers therefore return from
            // dismiss and invoke their callback before the dialog actually closes.
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Dismiss the dialog
                    if (elvavoDialog != null) {
                        try {
                            elvavoDialog.dismiss();
                        } catch (Exception e) {
                            Log.error(TAG, "Failed to dismiss dialog!", e);
                        }
                    }

                    // Remove fragment to make sure it is not being shown
                    if (hostFragmentManager != null) {
                        try {
                            // Removing the fragment too keeps it from being shown again.
                            // commitAllowingStateLoss lets this run even after the activity has
                            // saved its state.
                            hostFragmentManager.beginTransaction().remove(ElvavoVerifyOptionsDialog.this).commitAllowingStateLoss();
                        } catch (Exception e) {
                            Log.error(TAG, "Failed to remove dialog!", e);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Clearing the flag lets showIfNotShown show this instance again.
        shown = false;
    }

    /**
     * Sets callback instance for this dialog.
     *
     * @param callback
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Whether an extra confirm dialog will be shown after user selects SMS verification.
     *
     * @param required
     */
    public void setSmsConfirmRequired(boolean required) {
        this.smsConfirmRequired = required;
    }

    public boolean isSmsConfirmRequired() {
        return smsConfirmRequired;
    }

    /**
     * Whether an extra confirm dialog will be shown after user selects IVR verification.
     *
     * @param required
     */
    public void setIvrConfirmRequired(boolean required) {
        this.ivrConfirmRequired = required;
    }

    public boolean isIvrConfirmRequired() {
        return ivrConfirmRequired;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    /**
     * Fills in the choose page, wires its buttons, then posts showPage after 100 ms. The buttons
     * of the page being left are disabled first, so no click lands during the transition.
     */
    final void showChooseActionPage() {
        if (chooseActionPage != null) {
            setButtonsEnabled(currentPage, false);

            final TextView title = (TextView) chooseActionPage.findViewById(R.id.title);
            final Button smsButton = (Button) chooseActionPage.findViewById(R.id.btn_sms);
            final Button ivrButton = (Button) chooseActionPage.findViewById(R.id.btn_ivr);
            final Button closeButton = (Button) chooseActionPage.findViewById(R.id.btn_close);

            // Set title
            if (titleText != null) {
                title.setText(titleText);
            }

            // Set SMS button
            smsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabling the whole page at once stops a double tap from selecting twice.
                    setButtonsEnabled(chooseActionPage, false);

                    selectedType = ValidationType.SMS;

                    // With confirmation the choice moves to the confirm page. Without it the
                    // dialog closes and the callback gets SMS directly.
                    if (isSmsConfirmRequired()) {
                        showConfirmActionPage();
                    } else {
                        dismiss();

                        if (callback != null) {
                            callback.onTypeSelected(selectedType);
                        }
                    }
                }
            });

            // When verification is limited by request, the label carries the remaining count; for
            // example, 3 left gives the label followed by "(3)", and the button is disabled at 0.
            // Without a limit the count is ignored and the button stays enabled.
            int remainingSmsRequests = SettingUtil.getRemainingSmsRequests();
            String smsVerifyLabel = getString(R.string.VERIFICATION_SMS);
            smsButton.setText(ConfigUtils.isCodeVerifyLimitByRequest() ? smsVerifyLabel + " (" + remainingSmsRequests + ")" : smsVerifyLabel);
            setButtonEnabled(smsButton, !ConfigUtils.isCodeVerifyLimitByRequest() || remainingSmsRequests > 0);

            // Handle IVR button
            if (ConfigUtils.isIvrEnabled()) {
                ivrButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setButtonsEnabled(chooseActionPage, false);

                        selectedType = ValidationType.IVR;

                        if (isIvrConfirmRequired()) {
                            showConfirmActionPage();
                        } else {
                            dismiss();

                            if (callback != null) {
                                callback.onTypeSelected(selectedType);
                            }
                        }
                    }
                });
                ivrButton.setVisibility(View.VISIBLE);

                int remainingIvrRequests = SettingUtil.getRemainingIvrRequests();
                String ivrVerifyLabel = getString(R.string.VERIFICATION_PHONE_CALL);
                ivrButton.setText(ConfigUtils.isCodeVerifyLimitByRequest() ? ivrVerifyLabel + " (" + remainingIvrRequests + ")" : ivrVerifyLabel);
                setButtonEnabled(ivrButton, !ConfigUtils.isCodeVerifyLimitByRequest() || remainingIvrRequests > 0);
            } else {
                ivrButton.setOnClickListener(null);
                ivrButton.setVisibility(View.GONE);
                ivrButton.setText(R.string.VERIFICATION_PHONE_CALL);
            }

            // Set Close button
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setButtonsEnabled(chooseActionPage, false);

                    dismiss();

                    if (callback != null) {
                        callback.onCancelled();
                    }
                }
            });
            // Re-enabled explicitly because an earlier press may have left this page's buttons
            // disabled.
            setButtonEnabled(closeButton, true);

            new Handler(hostContext.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPage(chooseActionPage);
                }
            }, 100);
        }
    }

    /**
     * Does nothing unless a type is selected. The title and the OK label depend on selectedType,
     * and the title also shows the stored phone number.
     */
    final void showConfirmActionPage() {
        if (confirmActionPage != null) {
            if (selectedType != null) {
                setButtonsEnabled(currentPage, false);

                final TextView title = (TextView) confirmActionPage.findViewById(R.id.title);
                final Button okButton = (Button) confirmActionPage.findViewById(R.id.btn_ok);
                final Button closeButton = (Button) confirmActionPage.findViewById(R.id.btn_close);

                // Build phone number string
                String phone = "";
                // The country code and the local number are joined with nothing between them; for
                // example, 1 and 5550100 give 15550100. If both are empty, the UNKNOWN string is
                // shown.
                if (!TextUtils.isEmpty(countryCode)) phone += countryCode;
                if (!TextUtils.isEmpty(phoneNumber)) phone += phoneNumber;
                if (TextUtils.isEmpty(phone)) phone = getString(R.string.UNKNOWN);

                // Set title
                String confirmTitle = "";
                // Only the three listed types get a title. Any other type leaves confirmTitle
                // empty, and the title view is then hidden.
                switch (selectedType) {
                    case SMS:
                        confirmTitle = getString(R.string.PHONENUMBER_VERTIFICATION, phone);
                        break;
                    case IVR:
                        confirmTitle = getString(R.string.ELVAVO_CALL_NUMBER, phone);
                        break;
                    case VERIFICATION_SDK:
                        confirmTitle = getString(R.string.PHONENUMBER_VERTIFICATION_CALL_IN, phone);
                        break;
                }

                if (!TextUtils.isEmpty(confirmTitle)) {
                    title.setText(confirmTitle);
                    title.setVisibility(View.VISIBLE);
                } else {
                    title.setVisibility(View.GONE);
                }

                // Set ok button
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disabled before dismiss is posted, so a second tap cannot send the
                        // selection twice.
                        setButtonsEnabled(confirmActionPage, false);

                        dismiss();

                        if (callback != null) {
                            callback.onTypeSelected(selectedType);
                        }
                    }
                });

                String okButtonLabel;
                // IVR asks the user to get a code. Every other type, including unlisted ones, uses
                // the approve label.
                switch (selectedType) {
                    case SMS:
                        okButtonLabel = getString(R.string.PHONENUMBER_APPROVE);
                        break;
                    case IVR:
                        okButtonLabel = getString(R.string.GET_CODE);
                        break;
                    case VERIFICATION_SDK:
                        okButtonLabel = getString(R.string.PHONENUMBER_APPROVE);
                        break;
                    default:
                        okButtonLabel = getString(R.string.PHONENUMBER_APPROVE);
                        break;
                }
                okButton.setText(okButtonLabel);
                setButtonEnabled(okButton, true);

                // Set close button
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setButtonsEnabled(confirmActionPage, false);

                        // If the dialog is initialized with an initial type, there is no choose page to return to,
                        // so closing cancels the dialog instead.
                        if (initialType != null) {
                            selectedType = null;

                            dismiss();

                            if (callback != null) {
                                callback.onCancelled();
                            }
                        } else {
                            // Clearing selectedType means a later confirm request without a new
                            // choice does nothing.
                            selectedType = null;

                            showChooseActionPage();
                        }
                    }
                });
                setButtonEnabled(closeButton, true);

                new Handler(hostContext.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPage(confirmActionPage);
                    }
                }, 100);
            }
        }
    }

    private void showPage(ViewGroup targetPage) {
        transitionToPage(targetPage, 0);
    }

    // Step 0 fades out the current page, step 1 resizes the root to the new page, step 2 shows the new page
    private void transitionToPage(final ViewGroup page, final int step) {
        // Each step either finishes at once or continues from an animation-end callback. The
        // isAdded check ends the chain once the fragment is gone.
        if (page != null && isAdded()) {
            if (step == 0) {
                if (currentPage != null) {
                    final View parent = (View) currentPage.getParent();
                    parent.clearAnimation();
                    // The listener is set on the shared fade-out animation on every switch,
                    // replacing the previous one.
                    fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            currentPage.setVisibility(View.INVISIBLE);

                            transitionToPage(page, step + 1);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    parent.startAnimation(fadeOutAnimation);

                    parent.setVisibility(View.INVISIBLE);
                } else {
                    transitionToPage(page, step + 1);
                }
            } else if (step == 1) {
                // On first display there is no height animation: the root takes the new page's
                // measured height at once, and the decor view hidden in onActivityCreated is
                // revealed.
                if (currentPage == null) {
                    rootView.getLayoutParams().height = page.getMeasuredHeight();
                    rootView.requestLayout();

                    View parent = (View) page.getParent();
                    parent.setVisibility(View.VISIBLE);

                    // Show dialog
                    elvavoDialog.getWindow().getDecorView().setVisibility(View.VISIBLE);

                    transitionToPage(page, step + 1);
                } else {
                    rootView.clearAnimation();

                    // Animates the root from its current measured height to the new page's height,
                    // then moves to the fade-in step.
                    ElvavoVerifyOptionsDialog.ResizeLayoutTask task = new ElvavoVerifyOptionsDialog.ResizeLayoutTask(rootView,
                                                                                                                                page.getMeasuredHeight());
                    task.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            transitionToPage(page, step + 1);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    rootView.startAnimation(task);

                    View parent = (View) page.getParent();
                    parent.setVisibility(View.VISIBLE);
                }
            } else if (step == 2) {
                // Only page switches fade in; the first page appears at once.
                if (currentPage == null) {
                    page.setVisibility(View.VISIBLE);
                } else {
                    page.clearAnimation();
                    page.setVisibility(View.VISIBLE);
                    page.startAnimation(fadeInAnimation);
                }

                // currentPage changes only here at the end, so a chain stopped by isAdded leaves
                // the previous page as current.
                currentPage = page;
            }
        }
    }

    /**
     * Changes only direct Button children of the page; nested buttons are untouched. A null page
     * is ignored, which covers the first call when no page is current yet.
     */
    private void setButtonsEnabled(ViewGroup parent, boolean enabled) {
        if (parent != null) {
            int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = parent.getChildAt(i);
                if (child instanceof Button) {
                    setButtonEnabled((Button) child, enabled);
                }
            }
        }
    }

    /**
     * A disabled button's background alpha drops from 255 to 80, about 31% opacity, as a visual
     * cue. A null button is ignored.
     */
    private void setButtonEnabled(Button button, boolean enabled) {
        if (button != null) {
            if (enabled) {
                button.setEnabled(true);
                button.getBackground().setAlpha(255);
            } else {
                button.setEnabled(false);
                button.getBackground().setAlpha(80);
            }
        }
    }

    /**
     * Each button that closes the dialog calls exactly one of these. Dismissal caused by a call
     * calls neither.
     */
    public interface Callback {
        void onTypeSelected(ValidationType type);

        void onCancelled();
    }

    /**
     * An animation that changes the view's layout height frame by frame instead of applying a
     * drawing transform.
     */
    class ResizeLayoutTask extends Animation {
        private View view = null;
        private int targetHeight = 0;
        private int startHeight = 0;
        private int heightDelta = 0;

        public ResizeLayoutTask(View view, int targetHeight) {
            super();

            this.view = view;

            this.startHeight = this.view.getMeasuredHeight();
            this.targetHeight = targetHeight;

            this.heightDelta = this.startHeight - this.targetHeight;

            // One millisecond per pixel of change: going from 400 to 250 px gives a delta of 150,
            // so the animation runs 150 ms.
            this.setDuration(Math.abs(heightDelta));
            this.setInterpolator(hostContext, android.R.anim.decelerate_interpolator);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Halfway through that example the height is 400 - 75 = 325. A growing page gives a
            // negative delta, so the same formula raises the height. Results below 0 are clamped
            // to 0.
            int newHeight = startHeight - (int) (heightDelta * interpolatedTime);
            view.getLayoutParams().height = newHeight < 0 ? 0 : newHeight;
            view.requestLayout();
        }
    }

    /**
     * Wraps a global layout listener so it runs once: it removes itself before calling the wrapped
     * listener.
     */
    class SingleGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private android.view.View view = null;
        private ViewTreeObserver.OnGlobalLayoutListener wrappedListener = null;

        public SingleGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener wrappedListener) {
            this.view = view;
            this.wrappedListener = wrappedListener;
        }

        @Override
        public void onGlobalLayout() {
            // Only run the wrapped task when self is removed at first time to make sure the task is only
            // run once
            if (Build.VERSION.SDK_INT < 16) {
                // Before API 16, only the older-named removal method exists.
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            if (wrappedListener != null) {
                wrappedListener.onGlobalLayout();
            }
        }
    }
}

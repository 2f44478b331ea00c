/*
 * Drives the dial pad screen. Keypad presses, pastes and country picks all go through
 * setInputNumber, which strips the number, shows it and emits it on numberSubject. A debounced
 * subscription hands each number to PhoneNumberObserver off the main thread, and the region and
 * rate it finds come back to onPhoneNumberChanged. That method redraws the flag, rate labels and
 * call button and starts a fresh CheckNumberCallTask. makeCall waits on that task, and
 * PlaceCallCheckListener then picks a free, callback or not-supported path, while balance and the
 * saved number are loaded on ElvavoServiceExecutor and posted back.
 */
package com.elvavo.elvavo.ui.call;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.elvavo.Log;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ManagedObjectFactory$Country;
import com.elvavo.elvavo.call.CallManager;
import com.elvavo.elvavo.call.DTMFEnum;
import com.elvavo.elvavo.call.ICallSession;
import com.elvavo.elvavo.debug.DebugUtils;
import com.elvavo.elvavo.debug.ElvavoTestMode;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.dialog.ElvavoProgressDialog;
import com.elvavo.elvavo.maaiipath.IElvavoPath;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.FragmentNavigationManager;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.rateTable.RateTableFragment;
import com.elvavo.elvavo.ui.call.voip.CallKeypadView;
import com.elvavo.elvavo.ui.fragmentbase.ElvavoFragmentBase;
import com.elvavo.elvavo.ui.fragmentbase.ElvavoFragmentDelegate.IDrawerAnimationCallbacks;
import com.elvavo.elvavo.utils.BalanceUtils;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.elvavo.elvavo.utils.LanguageUtil;
import com.elvavo.elvavo.utils.PrefStore;
import com.elvavo.elvavo.utils.ResourcesUtil;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.analytics.EventCategories;
import com.elvavo.elvavo.utils.call.PhoneUtil;
import com.elvavo.elvavo.widget.AutoResizeEditText;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.elvavo.utils.PhoneNumberInfo;
import com.elvavo.utils.RateTableManager.ChargingRateType;
import com.elvavo.utils.RateTableManager.RateInfoItem;
import com.welvetra.wispiapp.R;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class KeyPadFragment extends ElvavoFragmentBase implements View.OnClickListener, View.OnLongClickListener, IElvavoPath,
        RateTableFragment.CountrySelectionListener, BaseCallImpl, CallKeypadView.OnButtonClick, CallKeypadView.OnButtonLongClick,
        IDrawerAnimationCallbacks {
    private static final String TAG = KeyPadFragment.class.getSimpleName();
    /**
     * Numbers emitted faster than this are collapsed into one. Typing 1, 12, 123 with less than
     * 200 ms between keys leads to a single lookup, for 123.
     */
    private static final long DEBOUNCE_MS = TimeUnit.MILLISECONDS.toMillis(200);
    private static final long COLOR_ANIMATION_DURATION_MS = TimeUnit.MILLISECONDS.toMillis(200);
    /**
     * Shared by the rate and call-text flips, the rate icon rotation and the first slide-in of the
     * rate and balance rows.
     */
    private static final long ANIMATION_DURATION_MS = TimeUnit.MILLISECONDS.toMillis(250);

    /**
     * Fed by setInputNumber and by RateTableUpdateReceiver. It is subscribed in onCreate and
     * released in onDestroy, so it outlives the view, and its consumers check isVisible or isAdded
     * before touching it.
     */
    final PublishSubject<String> numberSubject = PublishSubject.create();
    private Subscription numberSubscription;
    /**
     * These are shared with tasks submitted to ElvavoServiceExecutor and with the number observer,
     * so they are held in atomics. setInputNumber stores the number after stripNonDialChars, and
     * it starts empty.
     */
    final AtomicReference<String> inputNumber = new AtomicReference<>("");
    /**
     * Region iso and calling code used to parse the number. loadDefaultCountry sets them from the
     * user's profile, and onCountrySelected sets them from the rate table.
     */
    final AtomicReference<String> countryIso = new AtomicReference<>("");
    final AtomicInteger countryCallingCode = new AtomicInteger(0);
    /**
     * Labels of the current RateInfoItem, rebuilt in onPhoneNumberChanged. Both that method and
     * toggleRateLabel only pick index 0 or 1, so no later label is shown.
     */
    private final List<String> rateLabels = Lists.newArrayList();

    /**
     * Replaced on every number change after any pending task is cancelled. makeCall attaches its
     * listener to the task of the number shown; a call tapped before that task starts waits for it
     * (callOnCheck).
     */
    CheckNumberCallTask checkNumberTask;
    /**
     * Set when call is tapped before the check task matches the typed number. onPhoneNumberChanged
     * clears it and retries makeCall if the new number is long enough.
     */
    private boolean callOnCheck;

    TextView balanceText;
    ImageView balanceIcon;
    private ImageView countryFlag;
    private TextView countryNameText;
    private View backButton;
    private TextSwitcher rateSwitcher;
    TextSwitcher callTextSwitcher;
    private View switchRatesImage;
    FloatingActionButton callButton;
    AutoResizeEditText numberEditText;
    View balanceContainer;
    View ratesContainer;

    /**
     * Read from the arguments in onViewCreated. Only newInstance sets it true, and
     * openVoipFragment clears it once a call is placed.
     */
    private boolean openToAddCall;//Open to call another party in VOIP

    /**
     * Registered in onViewCreated and unregistered in onDestroyView.
     */
    private BroadcastReceiver balanceReceiver = new BalanceReceiver(this);
    private BroadcastReceiver rateTableReceiver = new RateTableUpdateReceiver(this);

    public KeyPadFragment() {
    }

    /**
     * The flag makes placeDirectCall and placeCallWithCallback take the add-call path and then
     * return to the VoIP screen.
     */
    public static KeyPadFragment newInstance() {
        KeyPadFragment fragment = new KeyPadFragment();

        Bundle args = new Bundle();
        args.putBoolean("open_to_add_call", true);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Subscribed before any view exists; emissions only start once setInputNumber or the rate
        // receiver runs.
        observePhoneNumber();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.keypad_fragment, container, false);
        Log.info(TAG, "onCreateView");

        bindViews(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.info(TAG, "onViewCreated");

        registerReceivers();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments openToAddCall stays false.
            openToAddCall = bundle.getBoolean("open_to_add_call", false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreen(getActivity(), "Keypad screen", TAG);
    }

    @Override
    public void onDrawerClosed() {
        Log.info(TAG, "onDrawerAnimationComplete");
        // The initial load happens when the drawer closes. loadInfo restores the default country
        // and saved number, and updateBalance fills the balance row, both on
        // ElvavoServiceExecutor.
        loadInfo();
        updateBalance();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.info(TAG, "onPrepareOptionsMenu");

        MainActivity activity = (MainActivity) getActivity();
        // Leaves the menu untouched unless this fragment is on top or the start drawer is open.
        if (!isCurrentFragment() && !activity.isDrawerOpen(Gravity.START)) {
            return;
        }

        menu.clear();

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null) return;
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // With a bottom menu the home button shows a back arrow, otherwise the drawer burger.
        actionBar.setHomeAsUpIndicator(ConfigUtils.isBottomMenuEnabled() ? R.drawable.ic_arrow_left_white_24dp : R.drawable.ic_burger);
        actionBar.setTitle(R.string.Keypad);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.info(TAG, "onDestroyView");

        // Saved so LoadInfoTask can restore it once, the next time the pad loads without an
        // open_with_phone argument.
        PrefStore.putString("dialPad_last_input_number", inputNumber.get());
        unregisterReceivers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with observePhoneNumber in onCreate.
        if (numberSubscription != null) {
            numberSubscription.unsubscribe();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.keyPad_call:
                // The event is logged only while attached, but makeCall runs either way and does
                // its own visibility check.
                if (getActivity() != null) {
                    Analytics.logEvent(EventCategories.VoiceCall.Single.dialCallCount);
                }
                makeCall();
                break;
            case R.id.keyPad_back:
                deleteCharAtCursor();
                break;
            case R.id.switch_rates_image:
            // Tapping the rate text or its icon flips between the first two rate labels.
            case R.id.tv_rate_switcher:
                toggleRateLabel();
                break;
            case R.id.country_flag:
            // The flag and the country name both open the rate table to pick a country.
            case R.id.tv_country_name:
                openRateTable();
                break;
        }
    }

    @Override
    public void onButtonClick(DTMFEnum key) {
        // Keys are ignored once the field holds 22 or more characters.
        if (numberEditText.length() >= 22) return;
        appendText(key.getDTMF());
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.keyPad_back:
                // A long press on back clears the whole number.
                setInputNumber("");
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onButtonLongClick(DTMFEnum key) {
        if (DTMFEnum.KEY_0.equals(key) && TextUtils.isEmpty(inputNumber.get())) {
            // Long click on 0 with an empty number enters the key's second-line value

            String secondDtmf = key.getSecondLineValue();
            if (secondDtmf != null) {
                appendText(secondDtmf);
                return true;
            }
        }
        // Any other key, or 0 when text is already typed, is not consumed.
        return false;
    }

    @Override
    public void onCountrySelected(String iso, String areaCode, String countryName, ChargingRateType type, int itemPosition) {
        try {
            // areaCode must be plain digits. A non-numeric value drops the picked iso and resets
            // both fields to the profile country.
            int code = Integer.parseInt(areaCode);
            countryCallingCode.set(code);
            countryIso.set(iso);
        } catch (NumberFormatException e) {
            Log.debug(TAG, "Error getting Country code!", e);

            // Fall back to the user's default country
            loadDefaultCountry();
        }

        // Example: areaCode 44 with 7700 typed gives +447700. If the typed number already starts
        // with +, the result is just +44 and the old digits are dropped.
        String number = "+" + areaCode;
        if (!inputNumber.get().startsWith("+")) {
            //original number doesn't have country code
            number = number + numberEditText.getText();
        }
        setInputNumber(number);
        numberEditText.setSelection(number.length());
    }

    private void bindViews(View view) {
        balanceText = (TextView) view.findViewById(R.id.tv_balance);
        balanceIcon = (ImageView) view.findViewById(R.id.iv_creditActive);

        // The row height doubles as the flip distance: outgoing text moves up by one row, and
        // incoming text rises from one row below.
        float height = getResources().getDimension(R.dimen.keypad_country_rates_size);

        TranslateAnimation flipOutCountryRates = new TranslateAnimation(0.0f, 0.0f, 0.0f, -1 * height);
        flipOutCountryRates.setDuration(ANIMATION_DURATION_MS);

        TranslateAnimation flipInCountryRates = new TranslateAnimation(0.0f, 0.0f, height, 0.0f);
        flipInCountryRates.setDuration(ANIMATION_DURATION_MS);

        rateSwitcher = (TextSwitcher) view.findViewById(R.id.tv_rate_switcher);
        rateSwitcher.setOnClickListener(this);
        // Both switchers share the same two animation objects.
        rateSwitcher.setFactory(new RateSwitcherViewFactory(this));
        rateSwitcher.setOutAnimation(flipOutCountryRates);
        rateSwitcher.setInAnimation(flipInCountryRates);

        callTextSwitcher = (TextSwitcher) view.findViewById(R.id.call_text);
        callTextSwitcher.setFactory(new CallTextViewFactory(this));
        callTextSwitcher.setOutAnimation(flipOutCountryRates);
        callTextSwitcher.setInAnimation(flipInCountryRates);

        switchRatesImage = view.findViewById(R.id.switch_rates_image);
        switchRatesImage.setOnClickListener(this);

        countryFlag = (ImageView) view.findViewById(R.id.country_flag);
        countryFlag.setOnClickListener(this);

        countryNameText = (TextView) view.findViewById(R.id.tv_country_name);
        countryNameText.setOnClickListener(this);

        callButton = (FloatingActionButton) view.findViewById(R.id.keyPad_call);
        // Starts inactive and grey. onPhoneNumberChanged compares isActivated with the new state,
        // so this starting state decides that the first long-enough number animates the tint.
        callButton.setActivated(false);
        callButton.setEnabled(false);
        callButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.key_pad_call_deselected)));
        callButton.setOnClickListener(this);

        backButton = view.findViewById(R.id.keyPad_back);
        backButton.setOnClickListener(this);
        backButton.setOnLongClickListener(this);
        // Hidden until setInputNumber sees a non-empty number.
        backButton.setVisibility(View.GONE);

        ratesContainer = view.findViewById(R.id.rates_container);
        // INVISIBLE is the marker onPhoneNumberChanged uses to run the one-time slide-in of both
        // rows.
        ratesContainer.setVisibility(View.INVISIBLE);

        balanceContainer = view.findViewById(R.id.balance_container);
        balanceContainer.setVisibility(View.INVISIBLE);

        numberEditText = (AutoResizeEditText) view.findViewById(R.id.dialer_number);
        numberEditText.setOnCutCopyPasteListener(new TextCopyCutListener(this));

        CallKeypadView callKeypadView = (CallKeypadView) view.findViewById(R.id.call_keypad_view);
        callKeypadView.setButtonClickListener(this);
        callKeypadView.setButtonLongClickListener(this);

        // Keeps the system keyboard down so that digits come from CallKeypadView.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void registerReceivers() {
        Log.info(TAG, "registerBroadcastReceiver");
        Activity activity = getActivity();
        // Balance updates arrive as global broadcasts, while rate table updates come through
        // LocalBroadcastManager.
        activity.registerReceiver(balanceReceiver, BalanceUtils.getBalanceIntentFilter());

        IntentFilter intentFilter = new IntentFilter("com.elvavo.elvavo.broadcast.elvavo.rate.table.updated.notification");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        localBroadcastManager.registerReceiver(rateTableReceiver, intentFilter);
    }

    private void unregisterReceivers() {
        Activity activity = getActivity();
        if (activity == null) return;

        // Any exception from unregistering the balance receiver, such as it not being registered,
        // is swallowed so teardown continues.
        try {
            activity.unregisterReceiver(balanceReceiver);
        } catch (Exception ignored) {
        }

        LocalBroadcastManager.getInstance(activity).unregisterReceiver(rateTableReceiver);
    }

    /**
     * Resets the region to the user's profile. It is called by LoadInfoTask, by
     * PhoneNumberObserver for an empty number, and when a picked country code can't be parsed.
     */
    final void loadDefaultCountry() {
        countryIso.set(ElvavoDatabase$User.isoCountryCode.getString());
        countryCallingCode.set(ElvavoDatabase$User.getCountryCode2());
    }

    /**
     * A resource id of 0 means no flag exists for the iso, so the default is returned.
     */
    int getFlagResource(String countryIso, int defaultValue) {
        int flagResource = ResourcesUtil.getFlagResId(ApplicationClass.getInstance(), countryIso);
        return flagResource == 0 ? defaultValue : flagResource;
    }

    /**
     * The iso is lowercased for the lookup, and a missing name yields the given default.
     */
    String getCountryName(String countryIso, String defaultCountry) {
        String countryName = ManagedObjectFactory$Country.getCountryName(LanguageUtil.getServerLanguageCode(), countryIso.toLowerCase());
        return countryName == null ? defaultCountry : countryName;
    }

    /**
     * BalanceUpdateTask reads and formats the balance off the main thread, then posts the view
     * update back through BalanceUpdateResultTask.
     */
    final void updateBalance() {
        Log.info(TAG, "updateBalance");
        ElvavoServiceExecutor.submit(new BalanceUpdateTask(this));
    }

    private void loadInfo() {
        Log.info(TAG, "startLoadInfo");
        ElvavoServiceExecutor.submit(new LoadInfoTask(this));
    }

    /**
     * Inserts at the caret or over the selection. Example: 1234 with the caret at 2 and key 5
     * gives 12534 with the caret at 3. Typing a second 0 into 0 gives 00, which is rewritten to +
     * with the caret at 1.
     */
    final void appendText(String appendText) {
        Log.info(TAG, "addText: " + appendText);

        final String number = inputNumber.get();
        String sub = PhoneUtil.stripNonDialChars(appendText);
        int cursorStart = numberEditText.getSelectionStart();
        int cursorEnd = numberEditText.getSelectionEnd();

        // The caret position is computed from the stripped insert, before the 00 rewrite shortens
        // the text by one.
        int newPos = cursorStart + sub.length();
        sub = number.substring(0, cursorStart).concat(sub).concat(number.substring(cursorEnd, number.length()));
        // A leading international prefix 00 becomes +
        if (sub.startsWith("00")) {
            sub = sub.replaceFirst("00", "+");
            newPos -= 1;
        }

        setInputNumber(sub);
        // Set after setInputNumber, because that call moves the caret to the end.
        numberEditText.setSelection(newPos);
    }

    /**
     * Main-thread entry point for every change to the number. It keeps the atomic, the field and
     * the back button in step, then emits the number for the debounced lookup. An empty string
     * hides the back button, and downstream it resets the region to the profile country.
     */
    final void setInputNumber(String num) {
        num = PhoneUtil.stripNonDialChars(num);

        int len = num.length();
        backButton.setVisibility(len > 0 ? View.VISIBLE : View.INVISIBLE);
        inputNumber.set(num);

        numberEditText.setText(num);
        numberEditText.setSelection(len);

        numberSubject.onNext(num);
    }

    /**
     * Deletes the selection, or with no selection the character before the caret. Example: 12345
     * with the caret at 3 gives 1245 with the caret at 2, and a selection from 1 to 3 gives 145
     * with the caret at 1.
     */
    private void deleteCharAtCursor() {
        Log.info(TAG, "removeCursorChar");

        final String number = inputNumber.get();

        final int len = number.length();
        if (len > 0) {
            int cursorStart = numberEditText.getSelectionStart();
            int cursorEnd = numberEditText.getSelectionEnd();
            // The caret is at the start with nothing selected, so there is nothing before it to
            // delete.
            if (cursorEnd == 0) return;

            if (cursorStart == cursorEnd) {
                cursorStart -= 1;
            }

            String sub = number.substring(0, cursorStart).concat(number.substring(cursorEnd, number.length()));

            setInputNumber(sub);
            numberEditText.setSelection(cursorStart);
        }
    }

    @SuppressWarnings("WeakerAccess")
    private void toggleRateLabel() {
        // With fewer than two labels there is nothing to switch to.
        if (rateLabels.size() <= 1) {
            return;
        }

        TextView textView = (TextView) rateSwitcher.getCurrentView();
        String current = textView.getText().toString();
        // Anything other than the first label, including an empty view, switches to the first.
        String text = TextUtils.equals(current, rateLabels.get(0)) ? rateLabels.get(1) : rateLabels.get(0);

        rateSwitcher.setText(text);

        // Spins the switch icon half a turn around its centre.
        RotateAnimation rotateAnimation = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(ANIMATION_DURATION_MS);

        switchRatesImage.startAnimation(rotateAnimation);
    }

    @SuppressWarnings("WeakerAccess")
    private void openRateTable() {
        MainActivity activity = (MainActivity) getActivity();
        FragmentNavigationManager navigationManager = activity.getNavigationManager();

        // A rate table already on the back stack is reused by popping back to it, not by adding
        // another.
        if (navigationManager.hasFragment(FragmentInfo.RATE_TABLE)) {
            navigationManager.popBackStackTo(FragmentInfo.RATE_TABLE);
            return;
        }

        // RateTableProcessor registers this fragment as the country listener once the rate table
        // is created.
        navigationManager.beginTransaction().replace(FragmentInfo.RATE_TABLE).setFragmentProcessor(new RateTableProcessor(this)).commit();
    }

    /**
     * A tap on call ends in one of these outcomes: waiting for the matching check task, a debug
     * code, a verification or call-to-self dialog, or a listener on the check task that places the
     * call once the free-call result is known.
     */
    private void makeCall() {
        Log.info(TAG, "makeCall");

        if (!isVisible()) {
            Log.error(TAG, "Fragment was released from Activity!");
            return;
        }
        final String number = inputNumber.get();
        // If there is no task yet, or the task is for an older number because the debounce hasn't
        // caught up, the tap is remembered and onPhoneNumberChanged retries it.
        if (checkNumberTask == null || !number.equals(checkNumberTask.phoneNumberInfo.getInputNumber())) {
            callOnCheck = true;
            return;
        }

        // A handled debug code ends here, while a matched test code logs and still goes on to
        // dial.
        if (Log.getLogLevel() != 100) {
            if (ElvavoTestMode.runTestCode(number)) {
                Log.info(TAG, "Run the test case for:" + number);
            } else if (getActivity() != null && DebugUtils.handleDebugCode(number, getActivity())) {
                Log.info(TAG, "Exist from Test Case!");
                return;
            }
        }

        // Normalized with the user's region so it can be compared with the stored own number.
        String dialNumber = PhoneUtil.normalizePhoneNumber(number, PhoneUtil.getUserRegionCode());
        // Check whether user is verified
        if (!ElvavoDatabase$User.isVerified()) {
            showVerificationDialog();
            return;
        }

        // Check if our phone number
        if (dialNumber.equals(ElvavoDatabase$User.getPhoneNumber())) {
            showCallToSelfDialog();
            return;
        }

        // Callback (off-net) is allowed only when it is enabled and the number either shows a rate
        // or starts with *.
        boolean useCallbackFirst = ConfigUtils.isOffnetCallEnabled() && (!TextUtils.isEmpty(((TextView) rateSwitcher.getCurrentView()).getText()) || dialNumber.startsWith("*"));

        ElvavoProgressDialog progressDialog = null;
        // The wait dialog appears only while the check is still running, and cancelling it cancels
        // the check.
        if (checkNumberTask != null && checkNumberTask.isPending()) {
            progressDialog = ElvavoDialogFactory.createProgressDialog(getContext());
            progressDialog.setCancelable(true);
            progressDialog.setCancelListener(new CallCancelListener(this));
            progressDialog.setMessageResId(R.string.PLEASE_WAIT);
            progressDialog.showDialog();
        }
        // PlaceCallCheckListener dismisses the dialog, if there is one, and chooses how to dial.
        checkNumberTask.addListener(new PlaceCallCheckListener(this, progressDialog, useCallbackFirst));
    }

    private void observePhoneNumber() {
        Log.info(TAG, "setupPhoneNumberObserver");
        PhoneNumberObserver observer = new PhoneNumberObserver(this);

        // observeOn moves emissions off the main thread before the debounce. Only the last number
        // of a burst reaches PhoneNumberObserver, which posts its results back to the main thread.
        numberSubscription = numberSubject.
                observeOn(Schedulers.newThread()).debounce(DEBOUNCE_MS, TimeUnit.MILLISECONDS).subscribe(observer);
    }

    /**
     * Runs on the main thread from CountryRateUpdateTask or UnknownCountryUpdateTask. rateItem is
     * null when the region is unknown.
     */
    final void onPhoneNumberChanged(final PhoneNumberInfo numberInfo, RateInfoItem rateItem, @DrawableRes int flagResource,
                                    String countryName) {
        Log.info(TAG, "onPhoneNumberChanged");
        // A still-pending check for the previous number is cancelled. The new task gets
        // FreeCallLabelListener, and makeCall later adds its own listener to this same task.
        if (checkNumberTask != null && checkNumberTask.isPending()) {
            checkNumberTask.cancel();
        }
        checkNumberTask = new CheckNumberCallTask(numberInfo);
        checkNumberTask.addListener(new FreeCallLabelListener(this));
        checkNumberTask.start();

        TextView textView = (TextView) rateSwitcher.getCurrentView();
        String rateLabel = textView.getText().toString();

        // Keeps the user's choice across numbers. Example: with labels[1] showing, a new item with
        // 3 labels shows labels[1], and a new item with 1 label falls back to labels[0].
        int labelIndex = rateLabels.size() > 1 && TextUtils.equals(rateLabel, rateLabels.get(1)) ? 1 : 0;

        rateLabels.clear();
        if (rateItem != null) {
            rateLabels.addAll(Arrays.asList(rateItem.getLabels()));
        }

        if (!rateLabels.isEmpty()) {
            labelIndex = rateLabels.size() <= 1 ? 0 : labelIndex;
            String label = rateLabels.get(labelIndex);
            // setText runs only on a change, so the flip plays only when the label differs.
            if (!TextUtils.equals(rateLabel, label)) {
                rateSwitcher.setText(label);
            }
        } else if (!TextUtils.equals(rateLabel, "")) {
            rateSwitcher.setText("");
        }

        countryFlag.setImageResource(flagResource);
        countryNameText.setText(countryName);

        boolean wasEnabled = callButton.isActivated();
        // The button follows hasMinimumLength, and its state and tint change only on a transition.
        boolean isEnabled = PhoneUtil.hasMinimumLength(numberInfo);

        if (isEnabled != wasEnabled) {
            callButton.setActivated(isEnabled);
            callButton.setEnabled(isEnabled);

            int colorTo = getResources().getColor(isEnabled ? R.color.key_pad_call_selected : R.color.key_pad_call_deselected);

            // Animates from the current tint to the target through ArgbEvaluator, and
            // BackgroundTintUpdateListener applies each frame.
            final ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), callButton.getBackgroundTintList().getDefaultColor(), colorTo);
            colorAnimation.setDuration(COLOR_ANIMATION_DURATION_MS);
            colorAnimation.addUpdateListener(new BackgroundTintUpdateListener(this));
            colorAnimation.start();
        }

        // True only before the first update, while bindViews' INVISIBLE state is still in place.
        boolean init = (ratesContainer.getVisibility() == View.INVISIBLE || balanceContainer.getVisibility() == View.INVISIBLE);

        if (init) {
            // The offset is the balance row's measured height, so both rows move by one row
            // height.
            float offset = balanceContainer.getMeasuredHeight();

            ratesContainer.setTranslationY(-1.0f * offset);
            balanceContainer.setTranslationY(-1.0f * offset);

            ratesContainer.setVisibility(View.VISIBLE);
            balanceContainer.setVisibility(View.VISIBLE);

            final ValueAnimator flyInAnimation = ValueAnimator.ofFloat(offset, 0);
            flyInAnimation.setDuration(ANIMATION_DURATION_MS);
            flyInAnimation.addUpdateListener(new TranslationUpdateListener(this));
            flyInAnimation.start();
        }
        // The flag is cleared on every update. A pending tap becomes a call only if the new number
        // is long enough.
        if (callOnCheck) {
            callOnCheck = false;
            if (isEnabled) makeCall();
        }
    }

    /**
     * number is the callee, and dialNumber is the free-call number or null. In add-call mode
     * placeOffNetCall is used and the screen returns to the VoIP call.
     */
    protected void placeCallWithCallback(String number, String dialNumber) {
        final CallManager callManager = CallManager.getInstance();

        if (openToAddCall) {
            callManager.placeOffNetCall(number, dialNumber, false);
            openVoipFragment();
        } else {
            callManager.startOffNetCall(number, dialNumber, false);
        }
    }

    /**
     * In add-call mode this uses startOnNetCall and returns to the VoIP screen. Otherwise it uses
     * startOnNetCallWithActivity with no media.
     */
    protected void placeDirectCall(String dialTo) {
        final CallManager callManager = CallManager.getInstance();

        if (openToAddCall) {
            callManager.startOnNetCall(dialTo, false);
            openVoipFragment();
        } else {
            callManager.startOnNetCallWithActivity(dialTo, null, false, new ICallSession.Media[0]);
        }
    }

    private void showVerificationDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Log.error(TAG, "Activity already released!");
            return;
        }
        AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().newBuilder(activity);
        builder.setMessage(R.string.VERIFICATION_ACCOUNT_POPUP_MESSAGE);
        // The only button opens account verification through VerificationDialogClickListener.
        builder.setPositiveButton(R.string.VERIFICATION_VERIFY_NOW, new VerificationDialogClickListener(this));
        builder.show();
    }

    /**
     * Shown by PlaceCallCheckListener when there is no free-call number and callback isn't
     * allowed.
     */
    final void showNotSupportedDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        ElvavoDialogFactory dialogFactory = ElvavoDialogFactory.getInstance();
        AlertDialog.Builder builder = dialogFactory.buildFromTexts(activity, "", getString(R.string.VOIP_ERROR_503_NOT_SUPPORTED));
        builder.show();
    }

    private void showCallToSelfDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        ElvavoDialogFactory dialogFactory = ElvavoDialogFactory.getInstance();
        AlertDialog.Builder builder = dialogFactory.buildFromTexts(activity, "", getString(R.string.CALL_TO_SELF_ERROR));
        builder.show();
    }

    private void openVoipFragment() {
        // Cleared first so later calls from this pad take the normal path.
        openToAddCall = false;
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.getNavigationManager().popBackStackTo(FragmentInfo.VOIP);
    }

    final void showCallOptions(String dialTo, String callTo) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Log.error(TAG, "KeyPadFragment is released.");
            return;
        }

        // The option order must match CallOptionClickListener: index 0 is the free call and index
        // 1 the tariff call.
        String[] options = new String[]{
                getString(R.string.ss_free_call),
                getString(R.string.TARIFF_CALL)
        };

        AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().buildFromResIdsWithIcon(activity, R.string.SELECT_ACTION, 0, 0);
        builder.setItems(options, new CallOptionClickListener(this, dialTo, callTo));
        builder.show();
    }

    @Override
    public void onConnected(IElvavoConnect connect) {
        //Do nothing
    }

    @Override
    public void setPath(final String path) {
    }

    @Override
    public void setPaths(Map<String, String> paths) {

    }

    @Override
    public void reset() {

    }

    @Override
    public void prepareDrawerClose() {

    }
}

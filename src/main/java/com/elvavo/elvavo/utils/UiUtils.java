/*
 * UI helpers for activities and views: showing and hiding the soft keyboard, guessing whether the
 * keyboard is visible, converting dp to pixels, reading system bar sizes, right-to-left gravity,
 * status bar color, silent checkbox updates, search highlighting, dimming the background, the
 * clipboard, and packing colors. Helpers that take no Context read resources and services from the
 * ApplicationClass singleton. dpToPixels is the shared conversion for isKeyboardVisible and
 * dpToPixelsDefault.
 */
package com.elvavo.elvavo.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.elvavo.Log;
import com.elvavo.elvavo.main.ApplicationClass;
import com.welvetra.wispiapp.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UiUtils {
	private static final String logTag = UiUtils.class.getSimpleName();

	/**
	 * Hide keyboard on input field
	 *
	 * @param editText EditText field
	 */
	public static void hideKeyboard(Context context, View editText) {
		// The view only supplies the window token; flag 0 hides the keyboard unconditionally.
		InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputManager != null) {
			inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	public static void hideKeyboardForActivity(Activity context) {
		if (context == null) {
			return;
		}

		InputMethodManager imm = (InputMethodManager) context.getSystemService(
			Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// The decor view's token covers the whole window, so this works whichever child has
			// focus.
			imm.hideSoftInputFromWindow(context.getWindow().getDecorView().getWindowToken(), 0);
		}
	}

	/**
	 * Show the keyboard state based on input field and focus
	 */
	@Deprecated
	public static void showKeyboard(Context context, View editText) {
		// Focus must be on the view before the input method is asked to open.
		editText.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

		if (inputManager != null) {
			inputManager.showSoftInputFromInputMethod(editText.getWindowToken(), 1);

			inputManager.toggleSoftInputFromWindow(editText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
			inputManager.isAcceptingText();
		}
	}

	/**
	 * Focus on the edit text and show the keyboard
	 */
	public static void focusAndShowKeyboard(View editText) {
		// Clearing focus first means the request below changes focus even when the field already
		// had it.
		if (editText.hasFocus()) {
			editText.clearFocus();
		}

		editText.requestFocus();
		Context context = editText.getContext();
		InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputManager != null) {
			// Toggles with SHOW_FORCED and then calls showSoftInput, so the keyboard appears even
			// without a user tap.
			inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_FORCED);
			inputManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
		}
	}

	/**
	 * Checks whether the visible window frame is shorter than the root view by more than a threshold.
	 */
	public static boolean isKeyboardVisible(View rootView) {
		Rect r = new Rect();

		rootView.getWindowVisibleDisplayFrame(r);

		// Root height minus the visible frame height. A 1920 px root with a 1200 px visible frame
		// gives 720.
		int heightDiff = rootView.getRootView().getHeight() - (r.bottom - r.top);

		final float threshold = 100.0f; // threshold in dp

		// dpToPixels multiplies its two arguments. At density 3 the 100 dp threshold is 300 px, so
		// a 720 px difference reports the keyboard as visible.
		return heightDiff > dpToPixels(threshold, rootView.getResources().getDisplayMetrics().density);
	}

	/**
	 * Turns "year-month-day" text into "dd/MM/yyyy". Null or empty input gives "". Fewer than
	 * three parts, or parts that aren't numbers, throw.
	 */
	public static String formatDateString(String inputDate) {
		if (TextUtils.isEmpty(inputDate))
			return "";

		String[] dateTokens = inputDate.split("-");
		int year = Integer.parseInt(dateTokens[0]);
		// Calendar months start at 0, so the parsed month is reduced by one.
		int month = Integer.parseInt(dateTokens[1]) - 1;
		int day = Integer.parseInt(dateTokens[2]);

		// Starts from the current time, so only the year, month and day are replaced. The time of
		// day does not appear in the output.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DATE, day);

		// The default locale decides the digits used in the output.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		return sdf.format(new Date(calendar.getTimeInMillis()));
	}

	public static int dpToPixels(final float scale, final float dp) {
		// A zero scale returns 0 at once.
		if (scale == 0) {
			return 0;
		}
		// Rounds up, so 11 dp at scale 1.5 gives 16.5, which becomes 17 px.
		return (int) Math.ceil(dp * scale);
	}

	public static Pair<Integer, Integer> getScreenSize(Activity mActivity) {
		DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return new Pair<Integer, Integer>(metrics.widthPixels, metrics.heightPixels);
	}

	public static int getNavigationBarHeight(Context context) {
		Resources resources = context.getResources();
		// getIdentifier returns 0 when the system defines no such dimension, and the method then
		// returns 0.
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		int result = 0;

		if (resourceId > 0) {
			result = resources.getDimensionPixelSize(resourceId);
		}

		return result;
	}

	public static int getStatusBarHeight(Context context) {
		Resources resources = context.getResources();
		int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
		int result = 0;

		if (resourceId > 0) {
			result = resources.getDimensionPixelSize(resourceId);
		}

		return result;
	}

	public static int dpToPixelsDefault(final float dp)
	{
		// Reads the density from the application resources, not from any particular activity or
		// display.
		float scale = ApplicationClass.getInstance().getResources().getDisplayMetrics().density;
		return dpToPixels(scale, dp);
	}

	public static void setGravityByContent(final CharSequence mes, final TextView view) {
		// containsRtlChars is true for null, so a null message also gets right gravity.
		if(StringUtil.containsRtlChars(mes)){
			view.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		}else{
			view.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		}
	}


	public static int getDimensionPixelOffset2(int id) {
		// getDimensionPixelOffset truncates the value toward zero when converting to pixels.
		return ApplicationClass.getInstance().getResources().getDimensionPixelOffset(id);
	}

	public static void setStatusBarColor(Window window, @ColorRes int color) {
		// Only available on API 21 and later. Earlier versions are left unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.setStatusBarColor(ContextCompat.getColor(window.getContext(), color));
			// While the translucent-status flag is set, it overrides the color chosen above.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	/**
	 * Set the checked state on the supplied CompoundButton without triggering the listener
	 *
	 * @param button  The CompoundButton (ie. CheckBox, Switch, RadioButton)
	 * @param checked The new state
	 * @param listener The implementation of {@link android.widget.CompoundButton.OnCheckedChangeListener}
	 *                 that was previously attached and needs to be replaced.
	 */
	public static void setCheckedSilently(CompoundButton button, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
		// The listener is removed before setChecked and restored after, so the change raises no
		// callback. The listener passed in replaces whatever was attached before.
		button.setOnCheckedChangeListener(null);
		button.setChecked(checked);
		button.setOnCheckedChangeListener(listener);
	}

	public static void setEnabledDimmed(View view, boolean enabled) {
		if(view == null) {
			return;
		}

		view.setEnabled(enabled);
		// 0.54 alpha makes disabled views look dimmed. Enabling restores full opacity.
		view.setAlpha(enabled ? 1.0f : 0.54f);
	}

	public static SpannableStringBuilder highlightMatches(Context context, String query, String fullText) {
		// Null or empty text returns an empty builder with no span.
		if (TextUtils.isEmpty(fullText)) {
			return new SpannableStringBuilder(Strings.nullToEmpty(fullText));
		}

		SpannableStringBuilder spannable = new SpannableStringBuilder(fullText);

		if (!TextUtils.isEmpty(query)) {
			ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.primary));

			// LITERAL makes characters such as '.' or '(' in the query match themselves. Matching
			// ignores case.
			Pattern pattern = Pattern.compile(query, Pattern.LITERAL | Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(fullText);

			// Only the first match is colored, not later ones.
			if (matcher.find()) {
				// INCLUSIVE_INCLUSIVE lets text inserted at either edge of the match take the
				// highlight color.
				spannable.setSpan(fcs, matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}
		}

		return spannable;
	}

	public static void setBackgroundDimmed(Activity owner, boolean dim) {
		// Works only in activities whose layout has R.id.content_frame as a ViewGroup. Otherwise
		// it logs and does nothing.
		final ViewGroup contentFrame = (ViewGroup) owner.findViewById(R.id.content_frame);
		if(contentFrame == null){
			Log.warn(logTag, "Cannot obscure background, contentFrame is null!");
			return;
		}

		if (dim) {
			View obscure = new View(owner);
			obscure.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			obscure.setBackgroundColor(ContextCompat.getColor(owner, R.color.black_50_transparent));
			obscure.setId(R.id.dark_background);
			// Added last, so it is drawn over the frame's other children.
			contentFrame.addView(obscure);

		} else {
			// Removes the first view found with the overlay id.
			final View obscure = contentFrame.findViewById(R.id.dark_background);
			contentFrame.removeView(obscure);
		}
	}

	public static void copyToClipboard(CharSequence label, String text) {

		ClipboardManager clipboard =
				(ClipboardManager) ApplicationClass.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
		// Puts the text on the clipboard as a new plain-text clip, replacing the current clip.
		clipboard.setPrimaryClip(ClipData.newPlainText(label, text));

	}

	/**
	 * Takes components in the range 0 to 1 and scales each to 0..255; adding 0.5 rounds to the
	 * nearest value. For example, (1, 1, 0, 0) gives 0xFFFF0000, which is opaque red.
	 */
	public static int argbToInt(float a, float r, float g, float b) {
		return
				((int) (a * 255.0f + 0.5f) << 24) |
				((int) (r * 255.0f + 0.5f) << 16) |
				((int) (g * 255.0f + 0.5f) << 8 ) |
				( (int) (b * 255.0f + 0.5f) );
	}
}

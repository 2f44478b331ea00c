/*
 * Shows a full-screen dialog whose WebView loads a survey page whose address comes from
 * ElvavoSurveyUtil. launchSurvey does not build the dialog itself; it starts MainActivity with
 * extras naming the survey option, the call reports and the survey type. Each instance builds its
 * views in the constructor and registers a weak reference in a static list, which dismissAll
 * walks. onStart stretches the window and loads the page only if surveys are enabled, otherwise it
 * dismisses at once. On dismiss, view fields are set to null, so every callback reads the field
 * into a local and checks it first.
 */
package com.elvavo.elvavo.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvavo.Log;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.elvavo.call.CallReport;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.MainActivity;
import com.welvetra.wispiapp.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import com.elvavo.database.ElvavoDatabase$Survey;
import com.elvavo.elvavo.main.MainActivity$SwitchContentOptions;

public class ElvavoSurveyDialog extends Dialog {

    private static final String TAG = "ElvavoSurveyDialog";

    /**
     * Weak references let a dialog be collected even if it stays listed; entries are added in both
     * constructors and removed on dismiss, or in dismissAll once their referent is gone.
     */
    static final List<WeakReference<ElvavoSurveyDialog>> activeDialogs = new ArrayList<>();

    WebView webView;
    ProgressBar progressBar;
    ImageButton refreshButton;
    ImageButton closeButton;
    TextView titleView;

    private final ElvavoSurveyUtil.SurveyType surveyType;
    private final CallReport callReport;
    /**
     * The same reference object is added and later removed; Reference does not override equals, so
     * remove matches by identity and needs this exact instance.
     */
    final WeakReference<ElvavoSurveyDialog> selfRef;

    public static void launchSurvey(List<CallReport> callReports, ElvavoSurveyUtil.SurveyType surveyType) {
        Log.debug(TAG, "onCallEnded: show Survey dialog");

        Context context = ApplicationClass.getInstance();
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK is needed because the application context is not an activity; CLEAR_TOP with
        // SINGLE_TOP brings an existing MainActivity to the front instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("com.elvavo.elvavo.open_slide_menu",
                MainActivity$SwitchContentOptions.OPEN_SURVEY_DIALOG.ordinal());
        // The extra must be an ArrayList of Parcelable items, hence the copy of the given list.
        intent.putParcelableArrayListExtra("com.elvavo.elvavo.call.report.list", new ArrayList<>(callReports));
        // The type travels as its ordinal, so the receiver must map it back using the same enum
        // order.
        intent.putExtra("com.elvavo.elvavo.open_survey_dialog.type", surveyType.ordinal());
        context.startActivity(intent);
    }

    public ElvavoSurveyDialog(Context context, ElvavoSurveyUtil.SurveyType surveyType) {
        super(context, R.style.Theme_CustomDialog);

        // Call and Log surveys belong with the CallReport constructor; here they are only logged,
        // and construction goes on with a null report.
        switch (surveyType) {
            case Call:
            case Log:
                Log.wtf(TAG, "Call ElvavoSurveyDialog with CallReport instead! - Sam");
                break;
        }

        this.surveyType = surveyType;
        this.callReport = null;
        this.selfRef = new WeakReference<>(this);

        activeDialogs.add(selfRef);
        setupViews();
    }

    public ElvavoSurveyDialog(Context context, ElvavoSurveyUtil.SurveyType surveyType, CallReport callReport) {
        super(context, R.style.Theme_CustomDialog);

        this.surveyType = surveyType;
        this.callReport = callReport;
        this.selfRef = new WeakReference<>(this);

        activeDialogs.add(selfRef);
        setupViews();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void setupViews() {
        // A window feature must be requested before setContentView, which is why this comes first.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setCancelable(false);

        super.setContentView(R.layout.survey_dialog);
        titleView = (TextView) findViewById(R.id.survey_title);
        progressBar = (ProgressBar) findViewById(R.id.survey_webview_progress);
        webView = (WebView) findViewById(R.id.survey_webview);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                ProgressBar pb = progressBar;

                if (pb != null) {
                    // 100 means the page is done and the bar is hidden; any other value, such as
                    // 40, shows the bar and sets it to 40.
                    if (newProgress == 100) {
                        pb.setVisibility(ProgressBar.GONE);
                    } else {
                        pb.setVisibility(ProgressBar.VISIBLE);
                        pb.setProgress(newProgress);
                    }
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The field is read when the callback fires because dismiss may have cleared it
                // after the page started loading.
                TextView titleView = ElvavoSurveyDialog.this.titleView;

                if (titleView != null) {
                    titleView.setText(view.getTitle());
                }
            }
        });

        refreshButton = (ImageButton) findViewById(R.id.survey_refresh_btn);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebView webView = ElvavoSurveyDialog.this.webView;

                if (webView != null) {
                    webView.reload();
                }
            }
        });

        closeButton = (ImageButton) findViewById(R.id.survey_close_btn);
        closeButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                dismiss();
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // After this the dialog is no longer reachable through dismissAll.
                activeDialogs.remove(selfRef);

                // release memory
                if (webView != null) {
                    webView.stopLoading();
                    webView = null;
                }
                if (progressBar != null) {
                    progressBar = null;
                }
                if (refreshButton != null) {
                    refreshButton.setOnClickListener(null);
                    refreshButton = null;
                }
                if (closeButton != null) {
                    closeButton.setOnClickListener(null);
                    closeButton = null;
                }
                if (titleView != null) {
                    titleView = null;
                }
                setOnDismissListener(null);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        android.view.Window window = getWindow();

        if (window != null) {
            // Starts from a copy of the current attributes so only width and height change to
            // MATCH_PARENT and other window settings are kept.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(window.getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }

        // Checked on every start, so a survey switched off after construction is closed rather
        // than loaded.
        if (ElvavoDatabase$Survey.isSurveyEnabled()) {
            loadSurveyUrl();
        } else {
            Log.warn(TAG, "Survey is not enabled. Why showing this?");
            dismiss();
        }
    }

    private void loadSurveyUrl() {
        String url;

        // With no call report the link is built from the type alone; otherwise the report feeds
        // buildSurveyUrl.
        if (callReport == null) {
            url = ElvavoSurveyUtil.buildSurveyLink(surveyType, null);
        } else {
            url = ElvavoSurveyUtil.buildSurveyUrl(surveyType, callReport);
        }

        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // super is never called, so Back only steps through the WebView history and never closes
        // the dialog; on the first page it just logs.
        WebView webView = this.webView;

        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                Log.debug(TAG, "This is the last page.");
            }
        }
    }

    public static void dismissAll() {
        Iterator iterator = activeDialogs.iterator();

        while (iterator.hasNext()) {
            WeakReference<ElvavoSurveyDialog> dialogRef = (WeakReference<ElvavoSurveyDialog>) iterator.next();
            ElvavoSurveyDialog dialog = dialogRef.get();

            // Entries whose dialog has already been collected are pruned here; live ones are
            // dismissed, which runs their dismiss listener.
            if (dialog == null) {
                iterator.remove();
            } else {
                dialog.dismiss();
            }
        }
    }
}

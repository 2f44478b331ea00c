/*
 * Builds survey URLs from stored per-type base URLs, and posts reports on abnormal calls as JSON.
 * buildSurveyLink picks the base URL, adds a locale suffix and, except for Log, a query of user
 * and device fields. buildSurveyUrl adds call details onto that query, while sendSurvey posts a
 * JSON body to the bare Log link. submitSurvey moves sendSurvey onto the IO executor because its
 * request blocks, and handleCallEnded calls it only when the call result is neither Normal nor
 * Missed. In each method, an empty link means no survey is configured and stops it early.
 */
package com.elvavo.elvavo.dialog;

import android.os.Build;
import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.elvavo.call.CallReport;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.utils.LanguageUtil;
import com.elvavo.network.OkHttpClientBuilder;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ElvavoDatabase$Survey;

public class ElvavoSurveyUtil {
    private static final String logTag = "ElvavoSurveyUtil";

    /**
     * Selects which stored base URL is used. Log also skips the locale suffix and the query
     * string, since its data travels in a POST body instead.
     */
    public enum SurveyType {
        Call,
        IM,
        SMS,
        Log,
        ;
    }

    /*package*/
    static String buildSurveyLink(SurveyType type, CallReport callReport) {
        // Returns the survey URL for a type, or "" when no base URL is stored. For Call, an
        // off-net report picks the off-net URL; a null report or an on-net report picks the on-net
        // one.
        StringBuilder link = new StringBuilder();

        // Build link depending on Type
        switch (type) {
            case Call:
                link.append((callReport != null && callReport.isOffnet() ? ElvavoDatabase$Survey.callOffNetSurveyUrl
                        : ElvavoDatabase$Survey.callOnNetSurveyUrl).getStringOrDefault(""));
                break;
            case IM:
                link.append(ElvavoDatabase$Survey.imSurveyUrl.getStringOrDefault(""));
                break;
            case SMS:
                link.append(ElvavoDatabase$Survey.smsSurveyUrl.getStringOrDefault(""));
                break;
            case Log:
                link.append(ElvavoDatabase$Survey.logSurveyUrl.getStringOrDefault(""));
                break;
        }

        // A type whose stored URL is empty ends here with an empty result. Callers treat "" as
        // "no survey".
        if (link.length() == 0) {
            Log.debug(logTag, "Link is not provided for SurveyType : " + type);
            return "";
        }

        // The locales listed below get a localized page. A trailing slash is dropped and "-" plus
        // the locale's server string is appended, so a base ending in "survey/" becomes "survey-"
        // followed by that string. Other locales keep the base as is.
        switch (type) {
            case Log:
                break;
            default:
                // Patch for locale URL
                LanguageUtil.AVAILABLE_LOCALE locale = LanguageUtil.getCurrentLocale();
                switch (locale) {
                    case zh:
                    case zh_cn:
                    case ja:
                    case ar:
                    case th:
                    case es:
                    case fr:
                        int linkLen = link.length();
                        int lastIndex = linkLen - 1;
                        // Remove trailing slash if needed
                        if (lastIndex >= 0 && link.charAt(lastIndex) == '/') {
                            link.deleteCharAt(lastIndex);
                        }

                        link.append("-");
                        link.append(locale.getServerString());
                        break;
                    default:
                        break;
                }
                break;
        }

        try {
            // Add the required parameters
            if (type != SurveyType.Log) {
                link.append("?");
                link.append("elvavo_user_id").append("=").append(URLEncoder.encode(ElvavoDatabase$User.currentUser.getString(), "utf-8"));
                link.append("&");
                link.append("elvavo_app_version").append("=").append(URLEncoder.encode(ApplicationClass.getInstance().getVersionName(), "utf-8"));
                link.append("&");
                link.append("device_brand").append("=").append(URLEncoder.encode(Build.BRAND, "utf-8"));
                link.append("&");
                link.append("device_model").append("=").append(URLEncoder.encode(Build.MODEL, "utf-8"));
                link.append("&");
                link.append("device_os_name").append("=Android");
                link.append("&");
                link.append("device_os_version").append("=").append(URLEncoder.encode(Build.VERSION.RELEASE, "utf-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, the pairs appended so far stay and the partial URL is still
            // returned.
            Log.error(logTag, "Error on encoding URL!!!", e);
        }

        String url = link.toString();
        Log.info(logTag, "Survey URL for " + type + " : " + url);

        return url;
    }

    /**
     * Returns the full survey URL for a type by extending buildSurveyLink's query. Call needs a
     * non-null report, since its getters are read without a check. Log gets the bare link, and
     * other types get the link with only the common query.
     */
    public static String buildSurveyUrl(SurveyType type, CallReport callReport) {
        StringBuilder link = new StringBuilder();
        try {
            MessageElementFactory.Network network = MessageElementFactory.Network.createByCurrentNetworkState(ApplicationClass.getInstance());
            String networkType = "unknown";

            // Categories not listed here leave networkType as "unknown".
            switch (network.getCategory()) {
                case NetworkWifi:
                    networkType = "wifi";
                    break;
                case Network2G:
                    networkType = "2g";
                    break;
                case Network3G:
                    networkType = "3g";
                    break;
                case Network4G:
                    networkType = "4g";
                    break;
            }

            link.append(ElvavoSurveyUtil.buildSurveyLink(type, callReport));
            // An empty link is returned at once, so no "&" pairs are appended to nothing.
            if (link.length() == 0) {
                return "";
            }

            String paramDivider = "&";
            switch (type) {
                case Call:
                    link.append(paramDivider);
                    link.append("calling_user_id").append("=").append(URLEncoder.encode(ElvavoDatabase$User.currentUser.getString(), "utf-8"));
                    link.append(paramDivider);
                    link.append("called_user_id").append("=").append(URLEncoder.encode(callReport.getRemoteIdentifier(), "utf-8"));
                    link.append(paramDivider);
                    link.append("call_duration").append("=").append(callReport.getDuration());
                    link.append(paramDivider);
                    link.append("call_start_time").append("=").append(callReport.getCreateTime());
                    link.append(paramDivider);
                    link.append("call_end_time").append("=").append(callReport.getEndTime());
                    link.append(paramDivider);
                    link.append("call_network_type").append("=").append(URLEncoder.encode(networkType, "utf-8"));
                    link.append(paramDivider);
                    link.append("sbc_host").append("=").append(URLEncoder.encode(callReport.getServerAddress(), "utf-8"));
                    // call_ringback_time is added only for outgoing calls; an incoming call's URL
                    // ends at sbc_host.
                    if (callReport.isOutgoing()) {
                        link.append(paramDivider);
                        link.append("call_ringback_time").append("=").append(callReport.getRingingDelay());
                    }
                    break;
                case Log:
                    break;
                default:
                    Log.wtf(logTag, "What are you doing? - Sam");
                    break;
            }
        } catch (UnsupportedEncodingException e) {
            Log.error(logTag, "Error on encoding URL!!!", e);
        }

        String url = link.toString();
        Log.info(logTag, "Survey URL for " + type + " : " + url);

        return url;
    }

    /*package*/
    static void sendSurvey(final SurveyType type, final CallReport callReport)
    {
        // When type is Log, as submitted by handleCallEnded, buildSurveyLink adds no locale suffix
        // and no query. The user and device fields therefore go in the JSON body instead.
        String url = ElvavoSurveyUtil.buildSurveyLink(type, callReport);
        if (TextUtils.isEmpty(url)) {
            Log.error(logTag, "No survey URL for SurveyType : " + type);
            return;
        }

        JSONObject payload = new JSONObject();
        // The report must be non-null. Any exception while filling the JSON is caught and logged,
        // and the request is still sent with whatever fields were put before it.
        try {
            // Root Element
            payload.put("elvavo_user_id", ElvavoDatabase$User.currentUser.getString());
            payload.put("elvavo_app_version", ApplicationClass.getInstance().getVersionName());
            payload.put("device_brand", Build.BRAND);
            payload.put("device_model", Build.MODEL);
            payload.put("device_os_name", "Android");
            payload.put("device_os_version", Build.VERSION.RELEASE);

            // payload
            JSONObject inner = new JSONObject();
            inner.put("calling_user_id", ElvavoDatabase$User.currentUser.getString());
            inner.put("called_user_id", callReport.getRemoteIdentifier());
            inner.put("call_start_time", callReport.getCreateTime());
            inner.put("call_end_time", callReport.getEndTime());
            inner.put("call_error_code", callReport.getTerminateCode());
            payload.put("payload", inner);
        } catch (Exception e) {
            Log.error(logTag, "Error on construct JSON for survey logging");
        }

        // Stays 0 when the call throws IOException, so a network failure is logged below as HTTP
        // error 0.
        int statusCode = 0;
        try {

            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), payload.toString());

            Request request = new Request.Builder()
                    .post(requestBody)
                    .url(url)
                    .addHeader("Content-type", "application/json")
                    .build();

            OkHttpClient okHttpClient = OkHttpClientBuilder.getClient();
            // execute() blocks until the response arrives, which is why this method is reached
            // through submitSurvey's IO executor.
            Response response = okHttpClient.newCall(request).execute();
            statusCode = response.code();

            // Closing the response releases its connection back to the client; the body is never
            // read.
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only exactly 200 counts as success; any other code, including other 2xx codes, gets the
        // warning.
        if (200 == statusCode) {
            Log.info(logTag, "The survey sent successfully.");
        } else {
            Log.warn(logTag, "The survey sent with HTTP error : " + statusCode);
        }
    }

    public static void submitSurvey(final SurveyType surveyType, final CallReport callReport) {
        // Returns immediately; the send runs later on the IO executor, so callers get no result or
        // status.
        ElvavoServiceExecutor.submitIo(new Runnable() {
            @Override
            public void run() {
                sendSurvey(surveyType, callReport);
            }
        });
    }

    public static void handleCallEnded(CallReport report) {
        Log.info(logTag, "onCallEnded: call duration is 0, not showing user survey");

        // Normal and Missed results are skipped. Every other result submits a Log survey with this
        // report in the background.
        switch (report.getCallResult()) {
            case Normal:
            case Missed:
                // normal call, don't need to report
                Log.info(logTag, "onCallEnded: normal call not going to report");
                break;
            default:
                // send log survey for abnormal call in background thread
                ElvavoSurveyUtil.submitSurvey(ElvavoSurveyUtil.SurveyType.Log, report);
                break;
        }
    }
}

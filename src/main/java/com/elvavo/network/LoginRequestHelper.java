/*
 * Sends signed sign-up and phone-number-validation requests to a user-management server over HTTPS
 * and reports each outcome through a caller-supplied callback. configure() must run first: it
 * loads manifest meta-data into SDK settings, reads the hosts and credentials, and builds the two
 * OkHttp clients. Only the sign-up client is pinned to both hosts' certificates. Each public
 * sign-up entry point funnels into signUpWithProfile, which serializes the request and hands it to
 * sendSignUpRequest; validateNumber does the same for sendValidationRequest. Both send paths share
 * one retry routine, shouldRetry, which counts attempts down, switches between the primary and
 * backup hosts on each retry, and stops only after the count is spent and thirty seconds have
 * passed since the first send.
 */
package com.elvavo.network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Base64;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.SignUpEvent;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.elvavo.Log;
import com.elvavo.database.ElvavoDB;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.json.ElvavoJson;
import com.elvavo.management.messages.ErrorResponse;
import com.elvavo.management.messages.MUMSNumberValidationRequest;
import com.elvavo.management.messages.MUMSNumberValidationResponse;
import com.elvavo.management.messages.MUMSResponse;
import com.elvavo.management.messages.MUMSUserSignupRequest;
import com.elvavo.management.messages.MUMSUserSignupResponse;
import com.elvavo.management.messages.dto.MUMSAttribute;
import com.elvavo.management.messages.enums.ValidationType;
import com.elvavo.network.callback.SignUpCallback;
import com.elvavo.network.callback.ValidateNumberCallback;
import com.elvavo.type.Platform;
import com.elvavo.utils.DeviceInfoHelper;
import com.elvavo.utils.ElvavoCertUtil;
import com.elvavo.utils.ElvavoNetworkUtil;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CertificatePinner;
import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ElvavoDatabase$System;
import com.elvavo.database.ElvavoDatabase$SDKConfiguration;

/**
 * Shared entry point for the sign-up and validation requests; the retry counters, the host switch
 * and the start time live on the instance, and the hosts and URLs are static, so overlapping
 * requests all act on the same state.
 */
@Keep
public class LoginRequestHelper {

    /**
     * Log tag for every message written by this class.
     */
    final static String TAG = LoginRequestHelper.class.getSimpleName();

    /**
     * Lazily created instance returned by getInstance; the public constructor can still create
     * other instances that share the static fields.
     */
    private static LoginRequestHelper instance;

    /**
     * Client for sign-up calls; set by configure() with the same timeouts as validationClient plus
     * the certificate pinner. It is null until configure() runs.
     */
    private OkHttpClient signupClient;

    /**
     * Client for validation calls, built in configure() before the pinner is added to the shared
     * builder.
     */
    private OkHttpClient validationClient;

    /**
     * The parts are joined into "application/json; charset=utf-8" for validation requests, while
     * sign-up requests use the bare type.
     */
    private String contentType = "application/json";
    private String charsetParam = "charset=utf-8";
    private String contentTypeWithCharset =
            contentType + "; " + charsetParam;

    /**
     * Content type sent with sign-up bodies; the same string is also fed into the signature, so
     * both must match.
     */
    private String signupContentType = contentType;

    /**
     * These four are empty until configure() fills them from SDK settings and the device helper,
     * and every request and signature reads them afterwards.
     */
    private String applicationKey = "";
    private String applicationIdentifier = "";
    private String appId = "";
    private String deviceId = "";
    private Context context;
    /**
     * Placeholder hosts in "host:port" form, replaced in loadMetaData from the configured server
     * and port settings before any client or URL is built from them.
     */
    private static String primaryHost = "192.168.2.98:9443";
    private static String backupHost = "192.168.2.98:9443";

    /**
     * Built once when the class loads, then rebuilt from primaryHost at the start of every sign-up
     * and switched between hosts by shouldRetry.
     */
    private static String signupUrl =
            String.format("https://%s/v1.1/ElvavoUserManagement/%s", primaryHost, "signup");

    private static String validationUrl =
            String.format("https://%s/v1.0/ElvavoUserManagement/%s", primaryHost, "validation");

    /**
     * Attempts left for the current sign-up, reset to signupRetryLimit in signUpWithProfile and
     * decremented once per shouldRetry("signup") call; it can go below zero while the
     * thirty-second window is still open.
     */
    int signupRetries;

    /**
     * Read from the system settings when the class is first loaded, with 6 as the default; later
     * changes to the setting do not affect it.
     */
    static int signupRetryLimit =
            ElvavoDatabase$System.userSignupRetryTimes.getIntOrDefault(6);

    /**
     * Attempts left for the current validation, managed like signupRetries with
     * validationRetryLimit as its starting value.
     */
    int validationRetries;
    /**
     * Time of the first send of the current sign-up or validation; shouldRetry measures the
     * thirty-second window from here. A sign-up and a validation both overwrite it.
     */
    private long lastRequestTime;

    /**
     * Read once at class load from the numberValidationRequestBackdoor system setting, with 6 as
     * the default.
     */
    static int validationRetryLimit =
            ElvavoDatabase$System.numberValidationRequestBackdoor.getIntOrDefault(6);

    /**
     * True means the next retry goes to the backup host. Each new request sets it to true, so the
     * first retry uses the backup and later retries alternate.
     */
    private boolean useBackupHost;

    /**
     * Returns the cached instance; the context is used only on the first call, and contexts passed
     * later are ignored.
     */
    public static LoginRequestHelper getInstance(final Context context) {

        // The null check is not synchronized, so the first creation relies on callers not racing.
        if (instance == null) {
            instance = new LoginRequestHelper(context);
        }
        return instance;
    }

    /**
     * Only stores the context; nothing is usable until configure() has been called.
     */
    public LoginRequestHelper(final Context context) {
        this.context = context;
    }

    /**
     * Must run before any sign-up or validation call. It throws IllegalStateException when either
     * certificate cannot be turned into a pin, and in that case signupClient stays unset.
     */
    public void configure(String certificate, String backupCertificate) {

        // Must come first because it sets primaryHost and backupHost, which the pinner below is
        // keyed on, and it stores the settings read on the next lines.
        loadMetaData(context);

        applicationKey = ElvavoDatabase$SDKConfiguration.applicationKey.getString();
        applicationIdentifier = ElvavoDatabase$SDKConfiguration.applicationSecret.getString();

        appId = ElvavoDatabase$SDKConfiguration.developerKey.getString() ;
        deviceId = new DeviceInfoHelper(context).getDeviceId();

        // One builder is shared by both clients, so validationClient is built from it with the
        // timeouts only, before the pinner is added.
        final OkHttpClient.Builder builder = new OkHttpClient().newBuilder();

        builder.connectTimeout(10000, TimeUnit.MILLISECONDS);
        builder.readTimeout(20000, TimeUnit.MILLISECONDS);

        validationClient = builder.build();

        // certificatePin returns null when the certificate cannot be parsed or hashed, which the
        // check below rejects.
        final String pin = certificatePin(certificate);
        final String backupPin = certificatePin(backupCertificate);

        if (!TextUtils.isEmpty(pin) && !TextUtils.isEmpty(backupPin)) {

            final CertificatePinner certificatePinner =
                    new CertificatePinner.Builder().add(primaryHost, pin).add(backupHost, backupPin).build();

            builder.certificatePinner(certificatePinner);
        } else {
            throw new IllegalStateException("Certificate pin could not be built");
        }

        // Built after the pinner is attached, so sign-up connections to either host fail unless
        // the server key matches its pin.
        signupClient = builder.build();
    }

    /**
     * Plain sign-up with no validation id or SMS code. A validation type is set only when
     * nonVerifiedUser is false and passiveValidation is true.
     */
    public void signUp(String username, String countryCode, String phoneNumber, String language,
                       boolean nonVerifiedUser, boolean passiveValidation, SignUpCallback signupCallback) {

        signUpWithAttributes(username, countryCode, null, null, language, nonVerifiedUser,
                phoneNumber, passiveValidation, signupCallback);
    }

    /**
     * Passive sign-up for a verified user carrying an earlier validation id, so
     * signUpWithAttributes marks it VERIFICATION_SDK.
     */
    public void signUpWithLanguage(String username, String countryCode, String validationId, String phoneNumber,
                                   String language, SignUpCallback signupCallback) {

        signUpWithAttributes(username, countryCode, validationId, null, language, false, phoneNumber,
                true, signupCallback);
    }

    /**
     * Sign-up that sends a validation id with its SMS code. Passive validation is off, so no
     * validation type is set.
     */
    public void signUpWithValidation(String username, String countryCode, String validationId,
                                     String SMSValidationCode, String language, String phoneNumber,
                                     SignUpCallback signupCallback) {

        signUpWithAttributes(username, countryCode, validationId, SMSValidationCode, language,
                false, phoneNumber, false, signupCallback);
    }

    /**
     * Builds the two-entry user profile (profile name and platform) and picks the validation type,
     * then delegates everything else to signUpWithProfile.
     */
    public void signUpWithAttributes(
            final String username,
            final String countryCode,
            final String nonVerifiedId,
            final String nonVerifiedCode,
            final String language,
            final boolean nonVerifiedUser,
            final String phoneNumber,
            final boolean passiveValidation,
            final SignUpCallback signupCallback) {

        // Capacity 2 matches the two attributes added below.
        final List<MUMSAttribute> userProfile = Lists.newArrayListWithCapacity(2);
        final MUMSAttribute profileName = new MUMSAttribute();

        profileName.setName(ElvavoDatabase$User.profileName.getKey());
        // A null phone number becomes an empty profile name, so the attribute is always present.
        profileName.setValue(phoneNumber == null ? "" : phoneNumber);
        userProfile.add(profileName);

        final MUMSAttribute profilePlatform = new MUMSAttribute();
        profilePlatform.setName(ElvavoDatabase$User.profilePlatform.getKey());
        profilePlatform.setValue(Platform.android.getIdentifier());
        userProfile.add(profilePlatform);

        // VERIFICATION_SDK only when the user is verified and validation is passive; for example
        // nonVerifiedUser=false and passiveValidation=true sets it, and any other pair leaves it
        // null.
        ValidationType validationType = null;
        if (!nonVerifiedUser && passiveValidation) {
            validationType = ValidationType.VERIFICATION_SDK;
        }

        signUpWithProfile(username, countryCode, nonVerifiedId, nonVerifiedCode, language,
                nonVerifiedUser, userProfile, passiveValidation, validationType, signupCallback);
    }

    /**
     * Fills the sign-up request, serializes it to JSON, resets the retry state and the start time,
     * and starts the first send. The callback may receive several "retrying" errors before the
     * final result.
     */
    public void signUpWithProfile(
            final String username,
            final String countryCode,
            final String nonVerifiedId,
            final String nonVerifiedCode,
            final String language,
            final boolean nonVerifiedUser,
            final Collection<MUMSAttribute> userProfile,
            final boolean passiveValidation,
            final ValidationType validationType,
            final SignUpCallback signupCallback) {

        final MUMSUserSignupRequest userSignupRequest = new MUMSUserSignupRequest();
        userSignupRequest.setDeviceId(deviceId); //Supply the device id to be encrypted

        // The username field takes the stored user name, while the username argument is sent as
        // the phone number further down.
        userSignupRequest.setUsername(ElvavoDatabase$User.getUserName());
        final String carrier = ElvavoDatabase$User.carrier.getString();
        // Falls back to the SDK-configured carrier only when the user carrier setting is null.
        userSignupRequest.setCarrierName(carrier != null ? carrier :
                ElvavoDatabase$SDKConfiguration.carrier.getString());

        userSignupRequest.setApplicationKey(applicationKey);

        final Time timeNow = new Time();
        timeNow.setToNow();

        // The request id is the device's current local time as text, so two requests made in the
        // same second share it.
        userSignupRequest.setRequestId(timeNow.toString());

        userSignupRequest.setValidationRequestId(nonVerifiedId);
        userSignupRequest.setSmsValidationCode(nonVerifiedCode);

        userSignupRequest.setPhoneNumber(username);
        userSignupRequest.setCountryCode(countryCode);
        userSignupRequest.setLanguage(language);
        userSignupRequest.setPassiveValidation(passiveValidation);

        if (validationType != null) {
            userSignupRequest.setValidationType(validationType);
        }

        DeviceInfoHelper deviceInfoHelper = new DeviceInfoHelper(context);

        userSignupRequest.setDeviceInformation(deviceInfoHelper.buildMobileDevice());
        userSignupRequest.setNonVerifiedMode(nonVerifiedUser);

        // An empty or null profile leaves the field unset rather than sending an empty list.
        if (userProfile != null && !userProfile.isEmpty()) {
            userSignupRequest.setUserProfile(userProfile);
        }

        final String currentIpAddress = ElvavoNetworkUtil.getCurrentIpAddress();

        userSignupRequest.setSourceIP(currentIpAddress);

        final ObjectMapper objectMapper = ElvavoJson.objectMapperWithNonNull();

        // If serialization fails, the empty string stays and is still signed, encrypted and sent.
        String request = "";
        try {
            request = objectMapper.writeValueAsString(userSignupRequest);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        // Every new sign-up starts on the primary host, whatever host the previous request's
        // retries ended on.
        signupUrl = String.format("https://%s/v1.1/ElvavoUserManagement/%s", primaryHost, "signup");
        // Set to true so that the first retry flips to the backup host.
        useBackupHost = true;

        Log.debug(TAG, "requestUrl " + signupUrl);
        Log.debug(TAG, "request " + request);

        // Counter and start time must be reset before the first send, because shouldRetry reads
        // both on every failure.
        signupRetries = signupRetryLimit;
        lastRequestTime = System.currentTimeMillis();

        // The positional parameters of sendSignUpRequest receive nonVerifiedUser, countryCode and
        // language, in that order.
        sendSignUpRequest(request, nonVerifiedUser, countryCode, language, signupCallback);
    }


    /**
     * Signs, encrypts and posts one sign-up attempt, then handles the result asynchronously.
     * Retries call back into this method with the same plaintext request and the original caller
     * callback, so each attempt gets fresh headers and a new wrapper, and wrappers are never
     * nested.
     */
    private void sendSignUpRequest(
            final String request,
            final boolean passiveValidation,
            final String language,
            final String number,
            final SignUpCallback signupCallback) {

        // One clock reading feeds both the date header and the nonce, so they always agree.
        final long timeMillis = System.currentTimeMillis();

        final String md5String = md5Hex(request);
        final String formattedDate = formatHttpDate(timeMillis);
        final String nonce = nonceFromTime(timeMillis);

        Log.debug(TAG, "md5String " + md5String);
        Log.debug(TAG, "formattedDate " + formattedDate);
        Log.debug(TAG, "nonce " + nonce);
        Log.debug(TAG, "retry requestUrl " + signupUrl);

        // The key comes from the stored application secret and the package name. It is passed both
        // to the encryption below and to the wrapper callback, which receives it in its
        // constructor.
        final byte[] cipherKey = RequestCipher.deriveKey(applicationIdentifier, context.getPackageName());

        // The wrapper, not signupCallback itself, receives every event from this attempt.
        final SignUpCallback callback = createSignUpCallback(passiveValidation, language, number, signupCallback, cipherKey);

        final MediaType mediaType = MediaType.parse(signupContentType);

        // The MD5 and the signature above cover the plaintext JSON, while the body actually sent
        // is the encrypted text.
        final String encryptedRequest = RequestCipher.encrypt(request, cipherKey);
        final RequestBody requestBody = RequestBody.create(mediaType, encryptedRequest);

        // header() replaces any existing Authorization value, and the other three headers repeat
        // the values that went into the signature, so the server can recompute it.
        final Request httpRequest = new Request.Builder().post(requestBody).url(signupUrl)
                .header("Authorization",
                        buildAuthorization(signupContentType, md5String, formattedDate, nonce))
                .addHeader("Content-Md5", md5String).addHeader("X-M-Date", formattedDate)
                .addHeader("X-M-Nonce", nonce).build();

        // enqueue runs the call on OkHttp's dispatcher thread, so both handlers below, and any
        // retry they start, run off the caller's thread.
        signupClient.newCall(httpRequest).enqueue(new Callback() {

            @Override
            public void onFailure(final Call call, final IOException e) {

                // A pin mismatch ends the sign-up at once, with no retry; the error message is the
                // pinning failure code as text.
                if (e instanceof SSLPeerUnverifiedException) {
                    callback.onError(call, new IOException(String.valueOf(HttpError.SIGNUP_CERTIFICATE_PINNING_FAILURE.getCode())));
                    return;
                }

                // shouldRetry also switches signupUrl to the other host before the resend below
                // reads it.
                if (shouldRetry("signup")) {

                    Log.error(TAG, "onError: " + e);
                    // The "retrying" error tells the caller that this attempt failed and that
                    // another one is on its way.
                    callback.onError(call, new RuntimeException("retrying"));
                    sendSignUpRequest(request, passiveValidation, language, number, signupCallback);

                } else {

                    // The Retry attribute counts the attempts used; for a limit of 6 and
                    // signupRetries at -1 it logs 7.
                    Answers.getInstance().logSignUp(
                            new SignUpEvent()
                                    .putSuccess(false)
                                    .putCustomAttribute("Error", e.getMessage())
                                    .putCustomAttribute("Retry", signupRetryLimit - signupRetries)
                    );

                    callback.onError(call, e);
                }
            }

            @Override
            public void onResponse(final Call call, final Response response)
                    throws IOException {

                // Any 4xx or 5xx status is treated as an error. Other statuses, 1xx to 3xx
                // included, go to the parsing branch.
                if (response.code() >= 400 && response.code() <= 599) {

                    String exceptionDetailMessage = null;

                    // If reading the body throws IllegalStateException, the attempt ends with that
                    // error and no retry.
                    final ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        try {
                            exceptionDetailMessage = responseBody.string();
                        } catch (final IllegalStateException ise) {
                            Log.error(TAG, ise);
                            callback.onError(call, ise);
                            return;
                        }
                    }

                    // The body must be JSON with an "error" object whose code decides between a
                    // retry and a final error.
                    if (!TextUtils.isEmpty(exceptionDetailMessage)) {
                        try {

                            final JSONObject jsonObj = new JSONObject(exceptionDetailMessage);

                            final ObjectMapper objectMapper = ElvavoJson.objectMapperWithNonNull();

                            // Narrowed to the inner "error" object, so the logged and reported
                            // message is that object rather than the whole body.
                            exceptionDetailMessage = jsonObj.getJSONObject("error").toString();

                            final ErrorResponse errorResponse = objectMapper.readValue(exceptionDetailMessage, ErrorResponse.class);

                            Log.debug(TAG, "errorResponse " + errorResponse);

                            final int errorCode = errorResponse.getCode();
                            // Only codes that HttpError lists as retryable are resent; any other
                            // code ends the sign-up at once with the code as the error message.
                            if (HttpError.isSignUpRetryCode(errorCode)) {

                                Log.debug(TAG, "isSignUpRetryCode");

                                if (shouldRetry("signup")) {

                                    callback.onError(call, new RuntimeException("retrying"));
                                    sendSignUpRequest(request, passiveValidation, language,
                                            number, signupCallback);
                                } else {

                                    Answers.getInstance().logSignUp(
                                            new SignUpEvent()
                                                    .putSuccess(false)
                                                    .putCustomAttribute("Error", exceptionDetailMessage)
                                                    .putCustomAttribute("Retry", signupRetryLimit - signupRetries)
                                    );

                                    callback.onError(call, new RuntimeException(String.valueOf(errorCode)));
                                }

                            } else {

                                Answers.getInstance().logSignUp(
                                        new SignUpEvent()
                                                .putSuccess(false)
                                                .putCustomAttribute("Error", exceptionDetailMessage)
                                                .putCustomAttribute("Retry", signupRetryLimit - signupRetries)
                                );

                                callback.onError(call, new RuntimeException(String.valueOf(errorCode)));
                            }
                        } catch (final JSONException | IOException e) {
                            // A body that is not JSON, or lacks the "error" object, is treated as
                            // retryable; on the last attempt its text becomes the error message.
                            Log.debug(TAG, exceptionDetailMessage);

                            if (shouldRetry("signup")) {

                                callback.onError(call, new RuntimeException("retrying"));
                                sendSignUpRequest(request, passiveValidation, language, number, signupCallback);
                            } else {

                                Answers.getInstance().logSignUp(
                                        new SignUpEvent()
                                                .putSuccess(false)
                                                .putCustomAttribute("Error", exceptionDetailMessage)
                                                .putCustomAttribute("Retry", signupRetryLimit - signupRetries)
                                );

                                callback.onError(call, new RuntimeException(exceptionDetailMessage));
                            }
                        }
                    } else {
                        // An error status with an empty body is final, with no retry, and the
                        // message is the numeric HTTP status, for example "503".
                        callback.onError(call, new RuntimeException(String.valueOf(response.code())));
                    }
                } else {

                    final MUMSResponse mumsResponse;
                    try {
                        // Parsing is delegated to the wrapper, which was built with this attempt's
                        // cipher key.
                        mumsResponse = callback.parseSignUpResponse(response);
                    } catch (final Exception e) {
                        // On a parse failure the body text, if it can still be read, replaces the
                        // exception message. An IllegalStateException from reading keeps the
                        // parser's message.
                        final ResponseBody responseBody = response.body();
                        String exceptionDetailMessage = e.getMessage();
                        if (responseBody != null) {
                            try {
                                exceptionDetailMessage = responseBody.string();
                            } catch (final IllegalStateException ignored) {
                                //ignore
                            }
                        }

                        callback.onError(call, new IllegalArgumentException(exceptionDetailMessage));
                        return;
                    }

                    // Only a MUMSUserSignupResponse reaches the caller; any other parsed type ends
                    // the call with no callback at all.
                    if (mumsResponse instanceof MUMSUserSignupResponse) {

                        Answers.getInstance().logSignUp(
                                new SignUpEvent()
                                        .putSuccess(true)
                                        .putCustomAttribute("Retry", signupRetryLimit - signupRetries)
                        );

                        callback.onResponse(mumsResponse);
                    }
                }

            }
        });
    }

    /**
     * Wraps the caller's callback in a SignUpCallback built with the context, cipher key and the
     * three values, so that parseSignUpResponse has them. Errors and responses are forwarded
     * unchanged.
     */
    private SignUpCallback createSignUpCallback(
            boolean passiveValidation, String language,
            String number, final SignUpCallback callback, byte[] cipherKey) {

        return new SignUpCallback(context, cipherKey, passiveValidation, language, number) {

            @Override
            public void onError(Call call, Exception e) {

                callback.onError(call, e);
            }

            @Override
            public void onResponse(MUMSResponse response) {

                callback.onResponse(response);
            }
        };
    }

    /**
     * Builds a number-validation request, serializes it, resets the validation retry state and
     * sends it. Unlike sign-up, the body is plain JSON and is not encrypted.
     */
    public void validateNumber(
            final String phoneNumber,
            final String countryCode,
            final String language,
            final ValidationType validationType,
            final ValidateNumberCallback validateNumberCallback) {

        final MUMSNumberValidationRequest userValidationRequest = new MUMSNumberValidationRequest();
        userValidationRequest.setDeviceId(deviceId);

        userValidationRequest.setUsername(ElvavoDatabase$User.getUserName());
        final String carrier = ElvavoDatabase$User.carrier.getString();
        userValidationRequest.setCarrierName(carrier != null ? carrier :
                ElvavoDatabase$SDKConfiguration.carrier.getString());

        userValidationRequest.setApplicationKey(applicationKey);

        final Time timeNow = new Time();
        timeNow.setToNow();

        userValidationRequest.setRequestId(timeNow.toString());

        userValidationRequest.setPhoneNumber(phoneNumber);

        final String currentIpAddress = ElvavoNetworkUtil.getCurrentIpAddress();

        userValidationRequest.setSourceIP(currentIpAddress);

        userValidationRequest.setCountry(countryCode);
        userValidationRequest.setLanguage(language);
        userValidationRequest.setType(validationType);

        // As with sign-up, a serialization failure leaves "" as the body that is signed and sent.
        String request = "";
        final ObjectMapper objectMapper = ElvavoJson.objectMapperWithNonNull();
        try {
            request = objectMapper.writeValueAsString(userValidationRequest);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        // Always starts on the primary host, and the first retry moves to the backup.
        validationUrl = String.format("https://%s/v1.0/ElvavoUserManagement/%s", primaryHost, "validation");
        useBackupHost = true;

        Log.debug(TAG, "requestUrl " + validationUrl);
        Log.debug(TAG, "request " + request);

        // lastRequestTime is shared with sign-up, so starting a validation restarts the
        // thirty-second window of any sign-up still retrying.
        validationRetries = validationRetryLimit;
        lastRequestTime = System.currentTimeMillis();

        sendValidationRequest(request, validateNumberCallback);
    }

    /**
     * Signs and posts one validation attempt on the unpinned client and retries through
     * shouldRetry("validation"). Error codes are checked against the same retryable set as
     * sign-up.
     */
    private void sendValidationRequest(
            final String request,
            final ValidateNumberCallback validateNumberCallback) {

        final long timeMillis = System.currentTimeMillis();

        final String md5String = md5Hex(request);
        final String formattedDate = formatHttpDate(timeMillis);
        final String nonce = nonceFromTime(timeMillis);

        Log.debug(TAG, "md5String " + md5String);
        Log.debug(TAG, "formattedDate " + formattedDate);
        Log.debug(TAG, "nonce " + nonce);

        Log.debug(TAG, "retry requestUrl " + validationUrl);

        // The charset-bearing type is both sent and signed, so the two must stay identical.
        final MediaType mediaType = MediaType.parse(contentTypeWithCharset);
        final RequestBody requestBody = RequestBody.create(mediaType, request);

        final Request httpRequest = new Request.Builder().post(requestBody).url(validationUrl)
                .addHeader("Authorization",
                        buildAuthorization(contentTypeWithCharset, md5String, formattedDate, nonce))
                .addHeader("Content-Md5", md5String).addHeader("X-M-Date", formattedDate)
                .addHeader("X-M-Nonce", nonce).build();

        // Callbacks run on OkHttp's thread; a retry enqueues a new call from inside the handler.
        validationClient.newCall(httpRequest).enqueue(new Callback() {

            @Override
            public void onFailure(final Call call, final IOException e) {

                // Any transport failure, TLS errors included, is retried until shouldRetry gives
                // up, and then the original IOException is passed on.
                String exceptionDetailMessage = e.getLocalizedMessage();
                Log.debug(TAG, "exceptionDetailMessage " + exceptionDetailMessage);

                // Mirrors the sign-up failure path, except that there is no separate case for
                // certificate errors.
                if (shouldRetry("validation")) {

                    validateNumberCallback.onError(call, new RuntimeException("retrying"));
                    sendValidationRequest(request, validateNumberCallback);
                } else {

                    Answers.getInstance().logCustom(
                            new CustomEvent("Http Validation Retry")
                                    .putCustomAttribute("Retry", validationRetryLimit - validationRetries)
                    );

                    validateNumberCallback.onError(call, e);
                }
            }

            @Override
            public void onResponse(final Call call, final Response response)
                    throws IOException {

                final int code = response.code();

                // Statuses 400 to 599 count as errors. Unlike the sign-up path, an exception while
                // reading the body here is not caught and leaves the handler.
                if (code >= 400 && code <= 599) {

                    String exceptionDetailMessage = null;

                    final ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        exceptionDetailMessage = responseBody.string();
                    }

                    if (!TextUtils.isEmpty(exceptionDetailMessage)) {
                        try {

                            final JSONObject jsonObj = new JSONObject(exceptionDetailMessage);

                            final ObjectMapper objectMapper = ElvavoJson.objectMapperWithNonNull();
                            exceptionDetailMessage = jsonObj.getJSONObject("error").toString();
                            final ErrorResponse errorResponse = objectMapper.readValue(exceptionDetailMessage, ErrorResponse.class);
                            Log.debug(TAG, "errorResponse " + errorResponse);
                            final int errorCode = errorResponse.getCode();
                            // The sign-up retry codes are reused for validation.
                            if (HttpError.isSignUpRetryCode(errorCode)) {
                                Log.debug(TAG, "isSignUpRetryCode");

                                if (shouldRetry("validation")) {

                                    validateNumberCallback.onError(call, new RuntimeException("retrying"));
                                    sendValidationRequest(request, validateNumberCallback);
                                } else {

                                    Answers.getInstance().logCustom(
                                            new CustomEvent("Http Validation Retry")
                                                    .putCustomAttribute("Retry", validationRetryLimit - validationRetries)
                                    );

                                    validateNumberCallback.onError(call, new RuntimeException(String.valueOf(errorCode)));
                                }
                            } else {

                                Answers.getInstance().logCustom(
                                        new CustomEvent("Http Validation Retry")
                                                .putCustomAttribute("Retry", validationRetryLimit - validationRetries)
                                );

                                validateNumberCallback.onError(call, new RuntimeException(String.valueOf(errorCode)));
                            }
                        } catch (Exception e) {
                            // Catches any exception from parsing the error body, so malformed JSON
                            // is retried like a retryable code.
                            Log.debug(TAG, exceptionDetailMessage);
                            if (shouldRetry("validation")) {

                                validateNumberCallback.onError(call, new RuntimeException("retrying"));
                                sendValidationRequest(request, validateNumberCallback);
                            } else {

                                Answers.getInstance().logCustom(
                                        new CustomEvent("Http Validation Retry")
                                                .putCustomAttribute("Retry", validationRetryLimit - validationRetries)
                                );

                                validateNumberCallback.onError(call, new RuntimeException(exceptionDetailMessage));
                            }
                        }
                    } else {
                        // Empty error body: final failure carrying the HTTP status, with no retry.
                        validateNumberCallback.onError(call, new RuntimeException(String.valueOf(code)));
                    }

                } else {

                    final MUMSResponse mumsResponse;
                    try {
                        // parseResponse decides the response type; a failure reports the body
                        // text, or the read error's message, as IllegalArgumentException.
                        mumsResponse = validateNumberCallback.parseResponse(response);
                    } catch (final Exception e) {
                        String exceptionDetailMessage = null;

                        final ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            try {
                                exceptionDetailMessage = responseBody.string();
                            } catch (final IllegalStateException readError) {
                                exceptionDetailMessage = readError.getMessage();
                            }
                        }
                        validateNumberCallback.onError(call, new IllegalArgumentException(exceptionDetailMessage));
                        return;
                    }

                    // Any other parsed type ends the call without a callback. On success two
                    // analytics events are logged before the caller is told.
                    if (mumsResponse instanceof MUMSNumberValidationResponse) {

                        Answers.getInstance().logCustom(
                                new CustomEvent("Http Validation Success")
                                        .putCustomAttribute("Result", "Success")

                        );

                        Answers.getInstance().logCustom(
                                new CustomEvent("Http Validation Retry")
                                        .putCustomAttribute("Retry", validationRetryLimit - validationRetries)
                        );

                        validateNumberCallback.onResponse(mumsResponse);
                    }
                }
            }
        });
    }

    /**
     * Decides whether a failed attempt is resent and, if so, points the matching URL at the other
     * host. For a limit of 6, the sixth failure brings the counter to 0, and retries still go on
     * until thirty seconds have passed since the first send.
     */
    private boolean shouldRetry(String request) {
        boolean shouldRetry = true;

        long current = System.currentTimeMillis();
        if (request.equals("signup")) {
            // Decremented before the check, so the limit counts failures rather than remaining
            // sends.
            signupRetries--;

            if (signupRetries <= 0) {
                // Both conditions must hold to stop: the counter spent and at least 30000 ms since
                // lastRequestTime. A fast-failing host keeps being retried until the time runs
                // out.
                if ((current - lastRequestTime) >= 30 * 1000) {
                    shouldRetry = false;
                }
            }
            if (shouldRetry) {
                // Alternates hosts; starting from true, the retries go backup, primary, backup and
                // so on.
                if (useBackupHost) {
                    useBackupHost = false;
                    signupUrl = String.format("https://%s/v1.1/ElvavoUserManagement/%s", backupHost, "signup");
                } else {
                    useBackupHost = true;
                    signupUrl = String.format("https://%s/v1.1/ElvavoUserManagement/%s", primaryHost, "signup");
                }
            }
        } else if (request.equals("validation")) {
            validationRetries--;

            if (validationRetries <= 0) {
                if ((current - lastRequestTime) >= 30 * 1000) {
                    shouldRetry = false;
                }
            }
            if (shouldRetry) {
                if (useBackupHost) {
                    useBackupHost = false;
                    validationUrl = String.format("https://%s/v1.0/ElvavoUserManagement/%s", backupHost, "validation");
                } else {
                    useBackupHost = true;
                    validationUrl = String.format("https://%s/v1.0/ElvavoUserManagement/%s", primaryHost, "validation");
                }
            }
        } else {
            // Any other key never retries and leaves the URLs unchanged.
            shouldRetry = false;
        }
        return shouldRetry;
    }

    /**
     * Opens the database, copies every manifest meta-data entry into the SDK settings and re-saves
     * the credentials. It then builds both hosts from the server and port settings, which
     * configure() reads right after.
     */
    private void loadMetaData(Context context) {
        ElvavoDB.open(context);

        // -----Meta Data Loading -----
        try {
            ApplicationInfo info = this
                    .context.getPackageManager().getApplicationInfo(
                            this.context.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                // Values are passed through as stored objects, and meta-data keys overwrite
                // existing settings of the same name.
                for (String key : info.metaData.keySet()) {
                    ElvavoDatabase$SDKConfiguration.setSdkSetting(key, info.metaData.get(key));
                }
            }
            String appKey = ElvavoDatabase$SDKConfiguration.applicationKey.getString();
            String appId = ElvavoDatabase$SDKConfiguration.applicationIdentifier.getString();
            // Both must be present for storeCredentials, which would otherwise throw on a null.
            if (appKey != null && appId != null) {
                storeCredentials(null, appId, appKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.error("Failed to read meta-data", e);
        }
        // The host strings are formed as "server:port" and are static, so they change the URLs
        // built afterwards by every instance.
        primaryHost = ElvavoDatabase$SDKConfiguration.httpsSignupServer.getString() + ":" + ElvavoDatabase$SDKConfiguration.httpsSignupServerPort.getString();
        backupHost = ElvavoDatabase$SDKConfiguration.httpsSignupServerBackup.getString() + ":" + ElvavoDatabase$SDKConfiguration.httpsSignupServerPortBackup.getString();
        Log.error(TAG, "okhttp server " + primaryHost);
        Log.error(TAG, "okhttp server backup " + backupHost);
    }

    /**
     * Stores the identifier and key after Guava's checkNotNull has rejected nulls with a
     * NullPointerException. A null version leaves the stored version untouched.
     */
    private void storeCredentials(final String version, final String appId, final String appKey) {
        Preconditions.checkNotNull(appId, "Application identifier cannot be null!");
        Preconditions.checkNotNull(appKey, "Application key cannot be null");

        ElvavoDatabase$SDKConfiguration.applicationIdentifier.setString(appId);
        ElvavoDatabase$SDKConfiguration.applicationKey.setString(appKey);

        if (version != null) {
            ElvavoDatabase$SDKConfiguration.applicationVersion.setString(version);
        }
    }

    /**
     * Signs appId, deviceId, the body MD5, the content type, the date and the nonce, then wraps
     * the application key and the signature as HTTP Basic credentials, that is "Basic " plus the
     * Base64 of key:signature.
     */
    private String buildAuthorization(
            final String contentType,
            final String md5String,
            final String formattedDate,
            final String nonce) {

        final String signature =
                new RequestSigner().sign(appId,
                        deviceId,
                        md5String, contentType,
                        formattedDate,
                        nonce);

        final String authorizationHeader =
                Credentials.basic(applicationKey, signature);

        return authorizationHeader;
    }

    /**
     * Hex MD5 of the text's bytes in the platform default charset; it returns "" if MD5 is
     * unavailable.
     */
    private String md5Hex(String message) {
        try {
            MessageDigest md =
                    MessageDigest.getInstance("MD5");
            md.update(message.getBytes());
            byte[] b = md.digest();

            // Bytes below 0x10 are written as a single hex digit, without a leading zero
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < b.length; i++) {
                // For example, the bytes 0x0a and 0xff produce "aff", so the result can be shorter
                // than 32 characters.
                buf.append(Integer.toHexString(b[i] & 0xff));
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            Log.debug(TAG, e.getMessage());
        }

        return "";
    }

    /**
     * The nonce is just the decimal millisecond time, so two sends in the same millisecond share
     * it.
     */
    private String nonceFromTime(long currentTimeMillis) {
        return String.valueOf(currentTimeMillis);
    }

    /**
     * Formats the time with English day and month names and the UTC zone, for the X-M-Date header
     * and the signature; it returns null if formatting throws.
     */
    private String formatHttpDate(long timeMillis) {
        final SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);

        // Fixed to UTC so that the header does not depend on the device's time zone.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String format;
        try {
            format = simpleDateFormat.format(new Date(timeMillis));
            return format;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Turns a certificate into an OkHttp pin string: the SHA-256 of the public key's encoded form,
     * Base64 encoded and prefixed with "sha256/". Any failure is logged and produces null.
     */
    private String certificatePin(String certificate) {

        try {
            final Certificate cert = ElvavoCertUtil.parseCertificate(certificate);
            final PublicKey publicKey = cert.getPublicKey();
            final byte[] encoded = publicKey.getEncoded();
            // The public key is hashed rather than the whole certificate, so a renewed certificate
            // with the same key still matches.
            final byte[] hash = MessageDigest.getInstance("SHA-256").digest(encoded);

            final byte[] pin = Base64.encode(hash, Base64.DEFAULT);

            return ("sha256/".concat(new String(pin)));
        } catch (Exception e) {

            Log.error(TAG, e);
        }
        // Reached only after an exception, and configure() turns this null into an
        // IllegalStateException.
        return null;
    }
}

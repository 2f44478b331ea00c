/*
 * Sends the SDK's user sign-up and phone-number validation requests over OkHttp, each as a JSON
 * body with signed headers, and retries failures by alternating between a primary and a backup
 * host. configure must run first: it loads manifest meta-data into the SDK database, reads the
 * keys and builds a pinned and an unpinned client. The signUp overloads all lead to one that
 * builds an MUMSUserSignupRequest, resets the retry state and calls sendSignUpRequest;
 * validateNumber does the same for sendValidationRequest. Each send computes a fresh date, nonce
 * and signature, and its error handler either resends through canRetry or reports a final error to
 * the caller's callback. The retry counters, the last request time, the host flag and the two
 * static URLs are shared state that each new request resets.
 */
package com.elvavo.okhttp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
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
import com.elvavo.database.ElvavoDatabase$SDKConfiguration;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.json.ElvavoJson;
import com.elvavo.management.messages.ErrorResponse;
import com.elvavo.management.messages.MUMSNumberValidationRequest;
import com.elvavo.management.messages.MUMSNumberValidationResponse;
import com.elvavo.management.messages.MUMSResponse;
import com.elvavo.management.messages.MUMSUserSignupRequest;
import com.elvavo.management.messages.MUMSUserSignupResponse;
import com.elvavo.management.messages.dto.MUMSAttribute;
import com.elvavo.management.messages.enums.ValidationType;
import com.elvavo.network.HttpError;
import com.elvavo.network.RequestCipher;
import com.elvavo.network.RequestSigner;
import com.elvavo.network.callback.SignUpCallback;
import com.elvavo.network.callback.ValidateNumberCallback;
import com.elvavo.okhttp.okhttputils.OkHttpUtils;
import com.elvavo.type.Platform;
import com.elvavo.utils.DeviceInfoHelper;
import com.elvavo.utils.ElvavoCertUtil;
import com.elvavo.utils.ElvavoNetworkUtil;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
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
import okhttp3.CertificatePinner;
import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import org.json.JSONObject;
import com.elvavo.database.ElvavoDatabase$System;

/**
 * getInstance lazily creates one shared instance and then returns it, though the constructor is
 * also public. Retry counters and clients live in each instance, while hosts, URLs and retry
 * limits are static and so are shared by all instances.
 */
public class RequestHelper {

    private static final String logTag = RequestHelper.class.getSimpleName();
    private static RequestHelper instance = null;

    private Context context;

    /**
     * Sign-up sends and signs with mediaType, the bare "application/json", while validation sends
     * and signs with fullContentType, "application/json; charset=utf-8"; in each case the same
     * string goes into the request media type and into the signature.
     */
    private String contentType = "application/json";
    private String charsetParam = "charset=utf-8";
    private String fullContentType = contentType + "; " + charsetParam;
    private String mediaType = contentType;

    /**
     * Empty until configure reads them from the SDK configuration; applicationKey is also sent in
     * every request body and used as the Basic user name.
     */
    private String applicationKey = "";
    private String encryptionKey = "";
    private String signerSecret = "";
    private String deviceId = "";

    /**
     * Placeholders only until configure runs loadMetaData, which replaces both with server and
     * port values from the SDK configuration, in the form "host:port".
     */
    private static String primaryHost = "192.168.2.98:9443";
    private static String backupHost = "192.168.2.98:9443";

    /**
     * Rebuilt from primaryHost at the start of every signUp or validateNumber and switched by
     * canRetry, so the value set here is built from the placeholder host.
     */
    private static String signUpUrl = String.format("https://%s/v1.1/ElvavoUserManagement/%s", primaryHost, "signup");
    private static String validationUrl = String.format("https://%s/v1.0/ElvavoUserManagement/%s", primaryHost, "validation");

    /**
     * Read once, when the class is initialized, with 6 as the default; canRetry combines these
     * limits with retryWindowMillis, a 30000 ms window measured from lastRequestTime.
     */
    private static int signUpRetryCount = ElvavoDatabase$System.userSignupRetryTimes.getIntOrDefault(6);
    private static int validationRetryCount = ElvavoDatabase$System.numberValidationRequestBackdoor.getIntOrDefault(6);
    private static int retryWindowMillis = 30000;

    /**
     * Reset by signUp and validateNumber and decremented by canRetry; lastRequestTime is set only
     * at that start and not on each retry, so the window counts from the first attempt.
     */
    private int signUpRetriesLeft;
    private int validationRetriesLeft;
    private long lastRequestTime;

    /**
     * Set to true at the start of each request even though the first attempt goes to primaryHost,
     * so the first retry goes to backupHost; sign-up and validation share this flag.
     */
    private boolean usingBackupHost;

    /**
     * pinnedClient carries sign-up and pins both hosts; plainClient carries validation and has
     * only the connect timeout.
     */
    private OkHttpClient pinnedClient;
    private OkHttpClient plainClient;

    /**
     * Creates the instance on the first call and keeps the Context given then; later calls ignore
     * their argument and return the same instance.
     */
    public static RequestHelper getInstance(Context context) {
        if (instance == null) {
            instance = new RequestHelper(context);
        }
        return instance;
    }

    public RequestHelper(Context context) {
        this.context = context;
    }

    public void configure(String primaryCertificate, String backupCertificate) {
        // Must come before the keys are read and the pins are built, because it opens the
        // database, stores the manifest settings and sets primaryHost and backupHost.
        loadMetaData(context);

        applicationKey = ElvavoDatabase$SDKConfiguration.applicationKey.getString();
        encryptionKey = ElvavoDatabase$SDKConfiguration.applicationSecret.getString();
        signerSecret = ElvavoDatabase$SDKConfiguration.developerKey.getString();
        deviceId = new DeviceInfoHelper(context).getDeviceId();

        // plainClient is built from this builder before the pinner is added, so it keeps only the
        // 10 s connect timeout; the same builder then gets the pinner, so pinnedClient has both.
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        builder.connectTimeout(10000L, TimeUnit.MILLISECONDS);
        plainClient = builder.build();

        String primaryCertificatePin = certificatePin(primaryCertificate);
        String backupCertificatePin = certificatePin(backupCertificate);

        // certificatePin returns null when a certificate cannot be parsed. If either pin is
        // missing, configure throws and pinnedClient is not built.
        if (!TextUtils.isEmpty(primaryCertificatePin) && !TextUtils.isEmpty(backupCertificatePin)) {
            // The primary host is pinned to the first certificate and the backup host to the
            // second, so each host is checked only against its own pin.
            CertificatePinner certificatePinner = new CertificatePinner.Builder()
                    .add(primaryHost, primaryCertificatePin)
                    .add(backupHost, backupCertificatePin)
                    .build();

            builder.certificatePinner(certificatePinner);
        } else {
            throw new IllegalStateException("Certificate pin could not be built");
        }

        pinnedClient = builder.build();
    }

    /**
     * Sign-up with no prior validation request and no SMS code, both sent as null; with
     * nonVerifiedMode false and passiveValidation true the request still gets the VERIFICATION_SDK
     * validation type.
     */
    public void signUp(String phoneNumber,
                       String countryCode,
                       String identityValue,
                       String language,
                       boolean nonVerifiedMode,
                       boolean passiveValidation,
                       final SignUpCallback callback) {

        this.signUp(phoneNumber, countryCode, null, null, language, nonVerifiedMode, identityValue, passiveValidation, callback);
    }

    /**
     * Passive sign-up after a validation request: nonVerifiedMode is false and passiveValidation
     * true, so the request carries validationRequestId, no SMS code and validation type
     * VERIFICATION_SDK.
     */
    public void signUp(String phoneNumber,
                       String countryCode,
                       String validationRequestId,
                       String identityValue,
                       String language,
                       final SignUpCallback callback) {

        this.signUp(phoneNumber, countryCode, validationRequestId, null, language, false, identityValue, true, callback);
    }

    /**
     * Sign-up that submits an SMS code: nonVerifiedMode and passiveValidation are both false, so
     * no validation type is set.
     */
    public void signUp(String phoneNumber,
                       String countryCode,
                       String validationRequestId,
                       String smsValidationCode,
                       String language,
                       String identityValue,
                       final SignUpCallback callback) {

        signUp(phoneNumber, countryCode, validationRequestId, smsValidationCode, language, false, identityValue, false, callback);
    }

    /**
     * Builds a two-entry profile from identityValue and the platform identifier, then hands it on
     * with a validation type chosen from the two flags.
     */
    public void signUp(String phoneNumber,
                       String countryCode,
                       String validationRequestId,
                       String smsValidationCode,
                       String language,
                       boolean nonVerifiedMode,
                       String identityValue,
                       boolean passiveValidation,
                       final SignUpCallback callback) {

        List<MUMSAttribute> userProfile = Lists.newArrayListWithCapacity(2);

        // Identity attribute
        MUMSAttribute force = new MUMSAttribute();
        force.setName(ElvavoDatabase$User.profileName.getKey());
        // A null identity is sent as an empty string, so the profile always holds both attributes.
        force.setValue(identityValue == null ? "" : identityValue);
        userProfile.add(force);

        // Platform type is always Android
        MUMSAttribute type = new MUMSAttribute();
        type.setName(ElvavoDatabase$User.profilePlatform.getKey());
        type.setValue(Platform.android.getIdentifier());
        userProfile.add(type);

        // VERIFICATION_SDK only when nonVerifiedMode is false and passiveValidation is true, null
        // in the other three cases; for example nonVerifiedMode true with passiveValidation true
        // gives null, and the request field is then left unset.
        signUp(phoneNumber, countryCode, validationRequestId, smsValidationCode, language, nonVerifiedMode, userProfile, passiveValidation, (!nonVerifiedMode && passiveValidation ?
                        ValidationType.VERIFICATION_SDK : null),
                callback);
    }

    /**
     * Builds and serializes the request, resets the retry state and starts the first attempt;
     * every retry reuses the same serialized body, so requestId and the other fields stay as set
     * here.
     */
    public void signUp(String phoneNumber,
                       String countryCode,
                       String validationRequestId,
                       String smsValidationCode,
                       String language,
                       boolean nonVerifiedMode,
                       Collection<MUMSAttribute> userProfile,
                       boolean passiveValidation,
                       ValidationType validationType,
                       final SignUpCallback callback) {
        MUMSUserSignupRequest signUpRequest = new MUMSUserSignupRequest();
        signUpRequest.setDeviceId(deviceId);
        signUpRequest.setUsername(ElvavoDatabase$User.getUserName());
        String carrierName = ElvavoDatabase$User.carrier.getString();
        // The user's stored carrier wins; the SDK configuration carrier is used only when the user
        // one is null.
        signUpRequest.setCarrierName(carrierName == null ? ElvavoDatabase$SDKConfiguration.carrier.getString() : carrierName);
        signUpRequest.setApplicationKey(applicationKey);

        Time now = new Time();
        now.setToNow();
        // The request id is the current local time as Time.toString formats it, with a resolution
        // of one second.
        signUpRequest.setRequestId(now.toString());

        signUpRequest.setValidationRequestId(validationRequestId);
        signUpRequest.setSmsValidationCode(smsValidationCode);
        signUpRequest.setPhoneNumber(phoneNumber);
        signUpRequest.setCountryCode(countryCode);
        signUpRequest.setLanguage(language);
        signUpRequest.setPassiveValidation(passiveValidation);

        if (validationType != null) {
            signUpRequest.setValidationType(validationType);
        }

        signUpRequest.setDeviceInformation(new DeviceInfoHelper(context).buildMobileDevice());
        signUpRequest.setNonVerifiedMode(nonVerifiedMode);

        // Set the user profile only if not empty
        if (userProfile != null && !userProfile.isEmpty()) {
            signUpRequest.setUserProfile(userProfile);
        }

        signUpRequest.setSourceIP(ElvavoNetworkUtil.getCurrentIpAddress());

        // If serialization fails the exception is only printed, and the empty string is then
        // hashed, signed and sent as the body.
        String requestBody = "";
        ObjectMapper objectMapper = ElvavoJson.objectMapperWithNonNull();
        try {
            requestBody = objectMapper.writeValueAsString(signUpRequest);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        // Every new sign-up starts again on primaryHost with usingBackupHost true, so a host
        // switch from an earlier request does not carry over.
        signUpUrl = String.format("https://%s/v1.1/ElvavoUserManagement/%s", primaryHost, "signup");
        usingBackupHost = true;

        Log.debug(logTag, "requestUrl " + signUpUrl);
        Log.debug(logTag, "request " + requestBody);

        // The retry budget and window start over here; the error handler re-enters
        // sendSignUpRequest directly, without passing through this method.
        signUpRetriesLeft = signUpRetryCount;
        lastRequestTime = System.currentTimeMillis();

        sendSignUpRequest(requestBody, nonVerifiedMode, countryCode, language, callback);
    }

    /**
     * Sends one attempt to the current signUpUrl; on a retryable error the callback calls this
     * method again with the same arguments, so each attempt gets a new date, nonce and signature
     * but resends the same body.
     */
    public void sendSignUpRequest(final String requestBody, final boolean nonVerifiedMode, final String countryCode, final String language, final SignUpCallback callback) {
        long now = System.currentTimeMillis();

        // The MD5 and the signature cover the plaintext JSON, while the content sent is the
        // encrypted form of it.
        String md5String = md5Hex(requestBody);
        String formattedDate = formatHttpDate(now);
        String nonce = toNonce(now);

        Log.debug(logTag, "md5String " + md5String);
        Log.debug(logTag, "formattedDate " + formattedDate);
        Log.debug(logTag, "nonce " + nonce);
        Log.debug(logTag, "retry requestUrl " + signUpUrl);

        // Selects the pinned client on OkHttpUtils before the call is built; sendValidationRequest
        // sets plainClient the same way, so each send sets its own client.
        OkHttpUtils.getInstance().setClient(pinnedClient);
        // The key is derived from encryptionKey and the package name; it encrypts the body and is
        // also handed to the SignUpCallback constructor.
        byte[] aesKey = RequestCipher.deriveKey(encryptionKey, context.getPackageName());

        OkHttpUtils
                .postStringBuilder()
                .setUrl(signUpUrl)
                .setMediaType(MediaType.parse(mediaType))
                .setContent(RequestCipher.encrypt(requestBody, aesKey))
                .addHeader("Authorization", buildAuthorization(mediaType, md5String, formattedDate, nonce))
                .addHeader("Content-Md5", md5String)
                .addHeader("X-M-Date", formattedDate)
                .addHeader("X-M-Nonce", nonce)
                .build()
                .execute(new SignUpCallback(context, aesKey, nonVerifiedMode, countryCode, language) {
                    @Override
                    public void onResponse(MUMSResponse model) {
                        handleSignUpResponse(model);
                    }

                    // Only a MUMSUserSignupResponse reaches the caller; any other response type
                    // calls neither callback method. The Retry attribute counts retries used: with
                    // a limit of 6, success after two retries logs 6 - 4 = 2.
                    public void handleSignUpResponse(MUMSResponse response) {
                        if (response instanceof MUMSUserSignupResponse) {
                            Answers.getInstance().logSignUp(new SignUpEvent().putSuccess(true).putCustomAttribute("Retry", signUpRetryCount - signUpRetriesLeft));

                            callback.onResponse(response);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        String errorMessage = e.getMessage();
                        Log.debug(logTag, "exceptionDetailMessage " + errorMessage);
                        if (e instanceof RuntimeException) {
                            // An empty message is passed to the callback as is and ends handling.
                            if (TextUtils.isEmpty(errorMessage)) {
                                callback.onError(call, e);
                                return;
                            }

                            // Kept as the raw message for the Answers event, because errorMessage
                            // is overwritten below with just the inner error object.
                            String responseErrorMessage = errorMessage;
                            try {
                                // Expects a message shaped like {"error":{"code":N,...}}; a
                                // message that is not JSON or has no "error" object throws into
                                // the catch below, which treats it as retryable.
                                JSONObject jsonErrorObject = new JSONObject(errorMessage);
                                ObjectMapper objectMapper = ElvavoJson.objectMapperWithNonNull();
                                errorMessage = jsonErrorObject.getJSONObject("error").toString();
                                ErrorResponse errorResponse = objectMapper.readValue(errorMessage, ErrorResponse.class);
                                Log.debug(logTag, "errorResponse " + errorResponse);

                                int code = errorResponse.getCode();

                                if (HttpError.isSignUpRetryCode(code)) {
                                    Log.debug(logTag, "isSignUpRetryCode");
                                    if (canRetry("signup")) {
                                        callback.onError(call, new RuntimeException("retrying"));
                                        sendSignUpRequest(requestBody, nonVerifiedMode, countryCode, language, callback);
                                    } else {
                                        Answers.getInstance().logSignUp(new SignUpEvent().putSuccess(false).putCustomAttribute("Error", responseErrorMessage).putCustomAttribute("Retry", signUpRetryCount - signUpRetriesLeft));
                                        // Final failure once retries run out: the caller receives
                                        // the server code as the message, so code N becomes "N".
                                        callback.onError(call, new RuntimeException(String.valueOf(code)));
                                    }
                                } else {
                                    // A code outside the retry set ends at once with its number as
                                    // the message, without spending any of the retry budget.
                                    Answers.getInstance().logSignUp(new SignUpEvent().putSuccess(false).putCustomAttribute("Error", responseErrorMessage).putCustomAttribute("Retry", signUpRetryCount - signUpRetriesLeft));
                                    callback.onError(call, new RuntimeException(String.valueOf(code)));
                                }
                            } catch (Exception ex) {
                                Log.debug(logTag, errorMessage);
                                if (canRetry("signup")) {
                                    callback.onError(call, new RuntimeException("retrying"));
                                    sendSignUpRequest(requestBody, nonVerifiedMode, countryCode, language, callback);
                                } else {
                                    Answers.getInstance().logSignUp(new SignUpEvent().putSuccess(false).putCustomAttribute("Error", responseErrorMessage).putCustomAttribute("Retry", signUpRetryCount - signUpRetriesLeft));
                                    callback.onError(call, e);
                                }
                            }
                        } else if (e instanceof SSLPeerUnverifiedException) {

                            // A pin mismatch is never retried, even though the other host has its
                            // own pin; the caller gets an IOException whose message is the numeric
                            // pinning-failure code.
                            callback.onError(call, new IOException(String.valueOf(HttpError.SIGNUP_CERTIFICATE_PINNING_FAILURE.getCode())));
                        } else {
                            // Any other exception type goes through the same retry path, and its
                            // own message is logged when retries run out.
                            if (canRetry("signup")) {
                                callback.onError(call, new RuntimeException("retrying"));
                                sendSignUpRequest(requestBody, nonVerifiedMode, countryCode, language, callback);
                            } else {
                                Answers.getInstance().logSignUp(new SignUpEvent().putSuccess(false).putCustomAttribute("Error", errorMessage).putCustomAttribute("Retry", signUpRetryCount - signUpRetriesLeft));
                                callback.onError(call, e);
                            }
                        }
                    }

                });
    }

    /**
     * Builds and serializes a validation request, restarts the retry state on primaryHost and
     * sends it; the flow mirrors signUp but uses its own counter and URL.
     */
    public void validateNumber(String phoneNumber,
                               String countryCode,
                               String language,
                               ValidationType type,
                               final ValidateNumberCallback callback) {

        MUMSNumberValidationRequest validationRequest = new MUMSNumberValidationRequest();
        validationRequest.setDeviceId(deviceId);
        validationRequest.setUsername(ElvavoDatabase$User.getUserName());
        String carrierName = ElvavoDatabase$User.carrier.getString();
        validationRequest.setCarrierName(carrierName == null ? ElvavoDatabase$SDKConfiguration.carrier.getString() : carrierName);
        validationRequest.setApplicationKey(applicationKey);

        Time now = new Time();
        now.setToNow();
        validationRequest.setRequestId(now.toString());

        validationRequest.setPhoneNumber(phoneNumber);
        validationRequest.setSourceIP(ElvavoNetworkUtil.getCurrentIpAddress());
        validationRequest.setCountry(countryCode);
        validationRequest.setLanguage(language);
        validationRequest.setType(type);

        String requestBody = "";
        ObjectMapper objectMapper = ElvavoJson.objectMapperWithNonNull();
        try {
            requestBody = objectMapper.writeValueAsString(validationRequest);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        // Both this method and signUp reset the shared usingBackupHost and lastRequestTime, so
        // starting one while the other is still retrying changes the other's host switching and
        // window.
        validationUrl = String.format("https://%s/v1.0/ElvavoUserManagement/%s", primaryHost, "validation");
        usingBackupHost = true;

        Log.debug(logTag, "requestUrl " + validationUrl);
        Log.debug(logTag, "request " + requestBody);

        validationRetriesLeft = validationRetryCount;
        lastRequestTime = System.currentTimeMillis();

        sendValidationRequest(requestBody, callback);
    }


    /**
     * Unlike sendSignUpRequest, sends the JSON unencrypted through plainClient, so no certificate
     * pin applies, and it sends and signs with fullContentType, which includes the charset.
     */
    public void sendValidationRequest(final String requestBody, final ValidateNumberCallback callback) {
        long now = System.currentTimeMillis();

        String md5String = md5Hex(requestBody);
        String formattedDate = formatHttpDate(now);
        String nonce = toNonce(now);

        Log.debug(logTag, "md5String " + md5String);
        Log.debug(logTag, "formattedDate " + formattedDate);
        Log.debug(logTag, "nonce " + nonce);
        Log.debug(logTag, "retry requestUrl " + validationUrl);

        OkHttpUtils.getInstance().setClient(plainClient);
        OkHttpUtils
                .postStringBuilder()
                .setUrl(validationUrl)
                .setMediaType(MediaType.parse(fullContentType))
                .addHeader("Authorization", buildAuthorization(fullContentType, md5String, formattedDate, nonce))
                .addHeader("Content-Md5", md5String)
                .addHeader("X-M-Date", formattedDate)
                .addHeader("X-M-Nonce", nonce)
                .setContent(requestBody)
                .build()
                .execute(new ValidateNumberCallback() {
                    @Override
                    public void onResponse(MUMSResponse model) {
                        handleValidationResponse(model);
                    }

                    // Only a MUMSNumberValidationResponse is passed on; a success event and a
                    // retry-count event are both logged first.
                    public void handleValidationResponse(MUMSResponse response) {
                        if (response instanceof MUMSNumberValidationResponse) {
                            Answers.getInstance().logCustom(new CustomEvent("Http Validation Success").putCustomAttribute("Result", "Success"));
                            Answers.getInstance().logCustom(new CustomEvent("Http Validation Retry").putCustomAttribute("Retry", validationRetryCount - validationRetriesLeft));
                            callback.onResponse(response);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        String errorMessage = e.getLocalizedMessage();
                        Log.debug(logTag, "exceptionDetailMessage " + errorMessage);
                        Answers.getInstance().logCustom(new CustomEvent("Http Validation Error").putCustomAttribute("Error", errorMessage));
                        if (e instanceof RuntimeException) {
                            if (TextUtils.isEmpty(e.getLocalizedMessage())) {
                                callback.onError(call, e);
                                return;
                            }

                            errorMessage = e.getLocalizedMessage();
                            try {
                                JSONObject jsonErrorObject = new JSONObject(errorMessage);
                                ObjectMapper objectMapper = ElvavoJson.objectMapperWithNonNull();
                                errorMessage = jsonErrorObject.getJSONObject("error").toString();
                                ErrorResponse errorResponse = objectMapper.readValue(errorMessage, ErrorResponse.class);
                                Log.debug(logTag, "errorResponse " + errorResponse);

                                int code = errorResponse.getCode();

                                // Uses the same retry-code set as sign-up; a retryable code
                                // resends only while canRetry("validation") allows.
                                if (HttpError.isSignUpRetryCode(code)) {
                                    Log.debug(logTag, "isSignUpRetryCode");
                                    if (canRetry("validation")) {
                                        callback.onError(call, new RuntimeException("retrying"));
                                        sendValidationRequest(requestBody, callback);
                                    } else {
                                        Answers.getInstance().logCustom(new CustomEvent("Http Validation Retry").putCustomAttribute("Retry", validationRetryCount - validationRetriesLeft));
                                        callback.onError(call, new RuntimeException(String.valueOf(code)));
                                    }
                                } else {
                                    Answers.getInstance().logCustom(new CustomEvent("Http Validation Retry").putCustomAttribute("Retry", validationRetryCount - validationRetriesLeft));
                                    callback.onError(call, new RuntimeException(String.valueOf(code)));
                                }
                            } catch (Exception ex) {
                                Log.debug(logTag, errorMessage);
                                if (canRetry("validation")) {
                                    callback.onError(call, new RuntimeException("retrying"));
                                    sendValidationRequest(requestBody, callback);
                                } else {
                                    Answers.getInstance().logCustom(new CustomEvent("Http Validation Retry").putCustomAttribute("Retry", validationRetryCount - validationRetriesLeft));
                                    callback.onError(call, e);
                                }
                            }
                        } else {
                            if (canRetry("validation")) {
                                callback.onError(call, new RuntimeException("retrying"));
                                sendValidationRequest(requestBody, callback);
                            } else {
                                Answers.getInstance().logCustom(new CustomEvent("Http Validation Retry").putCustomAttribute("Retry", validationRetryCount - validationRetriesLeft));
                                callback.onError(call, e);
                            }
                        }
                    }

                });
    }

    // Each allowed retry switches the request URL between the two hosts
    private boolean canRetry(String requestType) {
        // Spends one retry, then allows it while retries remain or while less than 30000 ms have
        // passed since the request began, so either condition alone is enough. With a limit of 6,
        // failures one to five leave 5 down to 1 and retry; the sixth leaves 0 and retries only
        // inside the window, and the counter can keep dropping below zero. Hosts alternate backup,
        // primary, backup and so on. Any other requestType returns false.
        boolean canRetry = false;
        long currentTimestamp = System.currentTimeMillis();
        if (requestType.equals("signup")) {
            signUpRetriesLeft--;
            if (signUpRetriesLeft > 0 || (currentTimestamp - lastRequestTime) < retryWindowMillis) {
                canRetry = true;
                if (usingBackupHost) {
                    usingBackupHost = false;
                    signUpUrl = String.format("https://%s/v1.1/ElvavoUserManagement/%s", backupHost, "signup");
                } else {
                    usingBackupHost = true;
                    signUpUrl = String.format("https://%s/v1.1/ElvavoUserManagement/%s", primaryHost, "signup");
                }
            }
        } else if (requestType.equals("validation")) {
            validationRetriesLeft--;
            if (validationRetriesLeft > 0 || (currentTimestamp - lastRequestTime) < retryWindowMillis) {
                canRetry = true;

                if (usingBackupHost) {
                    usingBackupHost = false;
                    validationUrl = String.format("https://%s/v1.0/ElvavoUserManagement/%s", backupHost, "validation");
                } else {
                    usingBackupHost = true;
                    validationUrl = String.format("https://%s/v1.0/ElvavoUserManagement/%s", primaryHost, "validation");
                }
            }
        }
        return canRetry;
    }

    /**
     * Opens the database, so it must run before anything reads SDK configuration; each manifest
     * meta-data entry is stored under its own key, then both hosts are rebuilt as server + ":" +
     * port.
     */
    private void loadMetaData(Context context) {
        ElvavoDB.open(context);

        // Fetch application info
        try {
            ApplicationInfo ai = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null && ai.metaData != null) {
                // Iterate through metadata
                for (String key : ai.metaData.keySet()) {
                    // Store in DB
                    ElvavoDatabase$SDKConfiguration.setSdkSetting(key, ai.metaData.get(key));
                }
            }

            // Store App Key and ID
            String appKey = ElvavoDatabase$SDKConfiguration.applicationKey.getString();
            String appId = ElvavoDatabase$SDKConfiguration.applicationIdentifier.getString();
            // Writes the app key and identifier back only when both are set; the null carrier
            // leaves the stored carrier untouched.
            if (appKey != null && appId != null) {
                storeCredentials(null, appId, appKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is only logged; the hosts below are still rebuilt from whatever
            // the database holds.
            Log.error("Failed to read meta-data", e);
        }

        primaryHost = ElvavoDatabase$SDKConfiguration.httpsSignupServer.getString() + ":" + ElvavoDatabase$SDKConfiguration.httpsSignupServerPort.getString();
        backupHost = ElvavoDatabase$SDKConfiguration.httpsSignupServerBackup.getString() + ":" + ElvavoDatabase$SDKConfiguration.httpsSignupServerPortBackup.getString();

        Log.error(logTag, "okhttp server " + primaryHost);
        Log.error(logTag, "okhttp server backup " + backupHost);
    }

    /**
     * Both identifiers are required, and a null one throws NullPointerException before anything is
     * written.
     */
    private void storeCredentials(String carrierName, String applicationId, String applicationKey) {
        Preconditions.checkNotNull(applicationId, "Application identifier cannot be null!");
        Preconditions.checkNotNull(applicationKey, "Application key cannot be null");

        // Store Application Identifier
        ElvavoDatabase$SDKConfiguration.applicationIdentifier.setString(applicationId);

        // Application Key
        ElvavoDatabase$SDKConfiguration.applicationKey.setString(applicationKey);

        // Only set if not null
        if (carrierName != null) {
            ElvavoDatabase$SDKConfiguration.carrier.setString(carrierName);
        }
    }

    /**
     * The signature covers the secret, the device id, the body MD5, the content type, the date and
     * the nonce, so the content type passed here must match the one sent. Credentials.basic then
     * forms "Basic " followed by the Base64 of applicationKey + ":" + signature.
     */
    private String buildAuthorization(String contentType, String md5, String formattedDate, String nonce) {
        String signature = new RequestSigner().sign(signerSecret, deviceId, md5, contentType, formattedDate, nonce);
        String authorizationHeader = Credentials.basic(applicationKey, signature);
        return authorizationHeader;
    }

    /**
     * Hex of the MD5 digest of the string's bytes in the platform default charset; each byte is
     * masked with 0xFF first, so byte -85 becomes 171 and prints as "ab". Returns "" if MD5 is
     * unavailable.
     */
    private String md5Hex(String s) {
        String md5 = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(s.getBytes());
            byte[] hash = md.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < hash.length; i++) {
                hexString.append(Integer.toHexString(0xFF & hash[i]));
            }
            md5 = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            Log.debug(logTag, e.getMessage());
        }
        return md5;
    }

    /**
     * The nonce is the same millisecond timestamp as the date header, as a decimal string, so
     * 1234567 gives "1234567"; two sends in the same millisecond get the same nonce.
     */
    private String toNonce(long timestamp) {
        return String.valueOf(timestamp);
    }

    /**
     * Formats in English and UTC as weekday abbreviation, two-digit day, month abbreviation,
     * four-digit year, 24-hour time and zone name, and returns null only if formatting throws. A
     * new formatter on each call means no SimpleDateFormat instance is shared between threads.
     */
    private String formatHttpDate(long timestamp) {
        String formatedTime = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            formatedTime = simpleDateFormat.format(new Date(timestamp));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatedTime;
    }

    /**
     * Builds an OkHttp pin, "sha256/" followed by the Base64 SHA-256 of the certificate's encoded
     * public key. Any failure returns null, which makes configure throw.
     */
    private String certificatePin(final String certificateFLAV) {
        String certificatePin = null;
        try {
            final Certificate certificate = ElvavoCertUtil.parseCertificate(certificateFLAV);
            // Hashes only the encoded public key and not the whole certificate, so the pin matches
            // any certificate that carries the same key.
            final byte[] publicKey = certificate.getPublicKey().getEncoded();
            final byte[] result = Base64.encode(
                    MessageDigest.getInstance("SHA-256").digest(publicKey),
                    Base64.DEFAULT
            );
            certificatePin = "sha256/" + new String(result);
        } catch (Exception e) {
            Log.error(logTag, e);
        }
        return certificatePin;
    }

}

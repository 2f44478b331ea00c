/*
 * Links the app account to Facebook: it runs the SDK login, uploads the access token to the server
 * and keeps the token and user id in the local database. A login started by login() returns
 * through onActivityResult and the callback manager to MyFacebookLoginCallback, which calls
 * uploadToken. The server's reply reaches UpdateSocialAuthorizationCallback, which stores the
 * token, sets syncedToken, clears syncInProgress and enables the social roster. isConnected
 * compares syncedToken with the SDK's current token, then either validates it or disables the
 * roster. logout clears local data and removes the server authorization, and outcomes are reported
 * by local broadcasts.
 */
package com.elvavo.elvavo.social;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.connect.ElvavoConnectMassMarket;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.elvavo.management.messages.enums.SocialNetworkType;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ElvavoDatabase$Social;

public class FacebookHelper
{
	private static final String logTag = FacebookHelper.class.getSimpleName();

	/**
	 * These are the read permissions that login() requests.
	 */
	private static final Set<String> readPermissions = new HashSet<>();

	static {
		readPermissions.add("read_custom_friendlists");
		readPermissions.add("user_friends");
	}

	private static FacebookHelper instance;
	private AtomicBoolean syncInProgress = new AtomicBoolean(false);

	/**
	 * Only the first call uses the context, to initialize the SDK; later calls return the existing
	 * instance whatever context they pass.
	 */
	public static synchronized FacebookHelper getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new FacebookHelper(context);
		}

		return instance;
	}

	/**
	 * Initializes the SDK and app-event logging only if that has not been done yet; unlike
	 * getInstance, it creates no helper or login callback.
	 */
	public static synchronized void initSdk(Context context) {
		if (!FacebookSdk.isInitialized()) {
			FacebookSdk.sdkInitialize(context);
			AppEventsLogger.activateApp(context);
			Log.debug(logTag, "FacebookSdk isInitialized:" + FacebookSdk.isInitialized());
		}
	}

	/**
	 * Receives results from onActivityResult and routes login outcomes to the
	 * MyFacebookLoginCallback registered in the constructor.
	 */
	private CallbackManager callbackManager;
	
	/**
	 * Holds the token the server last accepted, seeded from the database at construction;
	 * isConnected counts the user as connected only while it equals the SDK's current token.
	 */
	private String syncedToken;

	private FacebookHelper(Context context)
	{
		FacebookSdk.sdkInitialize(context);
		AppEventsLogger.activateApp(context);
		
		callbackManager = CallbackManager.Factory.create();
		
		syncedToken = getStoredToken();
		
		LoginManager.getInstance().registerCallback(callbackManager, new MyFacebookLoginCallback());
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        Log.info(logTag, "onActivityResult "
                                + " requestCode=" + requestCode
                                + " resultCode=" + resultCode
                                + " hasData=" + (data != null));

		// This must run first, because it delivers a login result to MyFacebookLoginCallback,
		// which may itself start an upload.
		callbackManager.onActivityResult(requestCode, resultCode, data);

		// Facebook has a token that was never stored: upload it again.
		if (requestCode == 64206
				&& AccessToken.getCurrentAccessToken() != null
				&& getStoredToken() == null) {
			Log.error(logTag, "Facebook already logged in, but DB and server don't have token!");
			Log.info(logTag, "Upload token again!");

			// The token is stored only once the server answers, in
			// UpdateSocialAuthorizationCallback.
			uploadToken(AccessToken.getCurrentAccessToken());
		}
	}

	/**
	 * Returns false with no side effects when Facebook is disabled in config. Example: syncedToken
	 * "abc" and current token "abc" give true and start an async validation; a current token of
	 * null or "xyz" gives false and requests a roster sync.
	 */
	public boolean isConnected() {
		boolean result = false;
		if (ConfigUtils.isFacebookEnabled()) {
			AccessToken token = AccessToken.getCurrentAccessToken();
			final String accessToken = token == null ? null : token.getToken();
			result = (syncedToken != null && syncedToken.equals(accessToken));
			Log.info(logTag, "Facebook Connected? " + result);
			if (result) {
				validateToken();
			} else {
				requestRosterSync();
			}
		}
		return result;
	}

	/**
	 * The flag is cleared only in UpdateSocialAuthorizationCallback.onResult. Until a token
	 * upload completes, later calls do nothing.
	 */
	private void requestRosterSync() {
		if (!syncInProgress.get()) {
			syncInProgress.set(true);
			// The roster is disabled on the service executor, not on the caller's thread, and
			// nothing happens if there is no connection at that moment.
			ElvavoServiceExecutor.submit(new Runnable() {
				@Override
				public void run() {
					final IElvavoConnect connect = ApplicationClass.getInstance().getElvavoConnect();
					if (connect != null) {
						connect.getSocialRoster().setEnabled(false);
					}
				}
			});
		}
	}

	public synchronized void login(Fragment fragment)
	{
		Log.info(logTag, "Facebook Login");
		
		LoginManager loginManager = LoginManager.getInstance();
		// Logging out first means each login starts with no session; the outcome arrives later
		// through onActivityResult.
		loginManager.logOut();

		loginManager.logInWithReadPermissions(fragment, readPermissions);
	}

	public synchronized void logout()
	{
		// The order is SDK logout, then local and server cleanup in invalidateLogin, then the
		// broadcast, so listeners see the cleared state.
		LoginManager.getInstance().logOut();

		// sync logout
		invalidateLogin();

		// broadcast logout
		final Intent intent = new Intent("com.elvavo.elvavo.social.facebook_out.action");
		LocalBroadcastManager.getInstance(ApplicationClass.getInstance()).sendBroadcast(intent);
	}

	public synchronized void inviteFriends(Fragment fragment)
	{
		Log.info(logTag, "invite facebook friend");
		// When the dialog can't be shown, the call does nothing and reports nothing.
		if (AppInviteDialog.canShow()) {
			AppInviteDialog.show(
					fragment,
					new AppInviteContent.Builder()
							.setApplinkUrl("https://fb.me/YOUR_APP_LINK_ID")
							.setPreviewImageUrl("")
							.build());
		}
	}
	
	/**
	 * Returns at once and uses the SDK's current token, not syncedToken; the outcome is only
	 * logged, except that a LOGIN_RECOVERABLE error leads to logout.
	 */
	public synchronized void validateToken()
	{
		Log.debug(logTag, "Trying to validate Facebook token...");
		
		GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), 
				"/me/family", 
				null, 
				HttpMethod.GET, 
				new GraphRequest.Callback()
		{
			@Override
			public void onCompleted(GraphResponse response) {
				final FacebookRequestError error = response.getError();
				if (error != null) {
					Log.error(logTag, "ValidateFacebookLogin: Receive FacebookRequestError !!! Category=" + error.getCategory().name());

					// A recoverable login error logs the user out.
					if (error.getCategory() == FacebookRequestError.Category.LOGIN_RECOVERABLE) {
						logout();
					}
				} else {
					Log.info(logTag, "Facebook Token is valid!");
				}
			}
		});

		request.executeAsync();
	}
	
	/**
	 * Local data is cleared even without a connection; in that case the server authorization stays
	 * in place and the roster is not touched.
	 */
	private void invalidateLogin()
	{
		Log.info(logTag, "Invalidate facebook login !!!");

		final String facebookId = getStoredUserId();

		// invalidate login in local DB first.
		clearStoredLogin();

		final IElvavoConnect elvavoConnect = ApplicationClass.getInstance().getElvavoConnect();
		if (elvavoConnect == null) {
			Log.info(logTag, "elvavoConnect is null. Cancel operation");
			return;
		}

		// This disables the social roster unless a sync is already marked in progress.
		requestRosterSync();

		ElvavoConnectMassMarket elvavoConnectMM = elvavoConnect.getMassMarket();
		if (elvavoConnectMM != null) {

			String userId = ElvavoDatabase$User.currentUser.getString();
			// Uses the stored user id read before the local login was cleared.
			elvavoConnectMM.removeSocialAuthorization(userId, SocialNetworkType.FACEBOOK, facebookId, null);
		}

		setStoredToken(null);
		setStoredUserId(null);
	}

	/**
	 * Uploads the Facebook token to the server.
	 */
	private void uploadToken(AccessToken token)
	{
		// Stays a not-connected error unless the request can be sent.
		int error = ElvavoError.NOT_CONNECTED_SERVER.getCode();

		final IElvavoConnect connect = ApplicationClass.getInstance().getElvavoConnect();

		final String userName = ElvavoDatabase$User.currentUser.getString();

		// invoke update authorization request
		if (userName != null
				&& connect != null
				&& connect.getMassMarket() != null) {

			// The returned code only tells whether the request was sent, and the server's answer
			// comes later to UpdateSocialAuthorizationCallback; the expiry is sent as milliseconds
			// from Date.getTime().
			error = connect.getMassMarket().updateSocialAuthorization(
                    userName,
					SocialNetworkType.FACEBOOK,
					token.getUserId(), token.getExpires().getTime(), token.getToken(),
					new UpdateSocialAuthorizationCallback(token));
		}

		// A missing user name, connection or mass-market client ends up here as well as a send
		// failure, and all of them produce the same failure broadcast.
		if (error != ElvavoError.NO_ERROR.getCode()) {
			Log.error(logTag, "Error synchronizing facebook token to server");

			Intent intent = new Intent("com.elvavo.elvavo.social.facebook_login_failure.action");
			LocalBroadcastManager.getInstance(ApplicationClass.getInstance()).sendBroadcast(intent);
		}
	}

	/**
	 * Forgets the Facebook login kept on this device: id, name, token, expiry and last sync time.
	 */
	private static void clearStoredLogin()
	{
		ElvavoDatabase$Social.facebookId.setString(null);
		ElvavoDatabase$Social.facebookDisplayName.setString(null);
		ElvavoDatabase$Social.facebookToken.setString(null);
		ElvavoDatabase$Social.facebookExpires.setString(null);
		ElvavoDatabase$Social.facebookSyncTime.setString(null);
	}

	/**
	 * Returns the stored id unchanged, or null when none is stored.
	 */
	private String getStoredUserId()
	{
		final String result = ElvavoDatabase$Social.facebookId.getString();

		if (result != null) {
			return result;
		} else {
			return null;
		}
	}

	private String getStoredToken()
	{
		final String result = ElvavoDatabase$Social.facebookToken.getString();

		return result != null ? result : null;
	}
	
	private void setStoredUserId(String userId)
	{
		ElvavoDatabase$Social.facebookId.setString(userId);
	}
	
	private void setStoredToken(String accessToken)
	{
		ElvavoDatabase$Social.facebookToken.setString(accessToken);
	}
	
	/**
	 * Handles the outcome of login(); both of its failure paths send the same failure broadcast
	 * that uploadToken and the server callback also use.
	 */
	private class MyFacebookLoginCallback implements FacebookCallback<LoginResult>
	{
		@Override
		public void onSuccess(LoginResult loginResult)
		{
			Log.info(logTag, "MyFacebookLoginCallback onSuccess");

			final AccessToken accessToken = loginResult.getAccessToken();
			// A success without a token is treated as an error, so listeners get the failure
			// broadcast.
			if (accessToken == null) {
				onError(new FacebookException(logTag, "No FB AccessToken!"));
				return;
			}

			{
				// start a loading progress for token upload
				final Intent intent = new Intent("com.elvavo.elvavo.social.start_upload_facebook_token.action");
				LocalBroadcastManager.getInstance(ApplicationClass.getInstance()).sendBroadcast(intent);
			}

			// The start broadcast goes out before the upload, so any failure broadcast from
			// uploadToken follows it.
			uploadToken(accessToken);
		}
		
		@Override
		public void onCancel()
		{
			Log.info(logTag, "Facebook login canceled.");

			final Intent intent = new Intent("com.elvavo.elvavo.social.facebook_login_cancel.action");
			LocalBroadcastManager.getInstance(ApplicationClass.getInstance()).sendBroadcast(intent);
		}
		
		@Override
		public void onError(FacebookException e)
		{
			Log.warn(logTag, "Error on login to Facebook.", e);

			final Intent intent = new Intent("com.elvavo.elvavo.social.facebook_login_failure.action");
			LocalBroadcastManager.getInstance(ApplicationClass.getInstance()).sendBroadcast(intent);
		}
	}

	/**
	 * Captures the token and user id when the upload starts, so what gets stored matches what was
	 * sent even if the SDK's current token changes in the meantime.
	 */
	private class UpdateSocialAuthorizationCallback implements ElvavoIQCallback {
		private final String userId;
		private final String token;

		public UpdateSocialAuthorizationCallback(AccessToken accessToken) {
			this.token = accessToken.getToken();
			this.userId = accessToken.getUserId();
		}

		@Override
		public void onResult(final String requestID, final ElvavoIQ response) {
			Log.info(logTag, "UpdateSocialAuthorizationCallback: onComplete");

			setStoredToken(token);
			syncedToken = token;
			syncInProgress.set(false);
			setStoredUserId(userId);

			final IElvavoConnect connect = ApplicationClass.getInstance().getElvavoConnect();
			if (connect == null) {
				Log.error(logTag, "UpdateSocialAuthorizationCallback: ElvavoConnect is null!");
				return;
			}

			Log.info(logTag, "UpdateSocialAuthorizationCallback: Start social roster");

			connect.getSocialRoster().setEnabled(true);
			{
				if (connect.getMassMarket() != null) {
					connect.getMassMarket().requestSocialRoster(false);
				}
			}

			final Intent intent = new Intent("com.elvavo.elvavo.social.facebook_login_complete.action");
			LocalBroadcastManager.getInstance(ApplicationClass.getInstance()).sendBroadcast(intent);
		}

		@Override
		public void onError(final ElvavoIQ errorResponse) {
			Log.error(logTag, "UpdateSocialAuthorization onError!\n" + "Error updating stored server token " + errorResponse);

			final Intent intent = new Intent("com.elvavo.elvavo.social.facebook_login_failure.action");
			LocalBroadcastManager.getInstance(ApplicationClass.getInstance()).sendBroadcast(intent);
		}
	}
}

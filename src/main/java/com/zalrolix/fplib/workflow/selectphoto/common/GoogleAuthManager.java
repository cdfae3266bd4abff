/*
 * Manages Google sign-in for the photo selection flow and keeps the resulting OAuth tokens and
 * profile in a private SharedPreferences store. startSignIn builds a GoogleApiClient, and
 * onConnected launches the sign-in intent from the fragment with request code 291. onSignInResult
 * or onSignInActivityResult then passes the server auth code to exchangeAuthCode, which trades it
 * for tokens through a backend call, saves them, fetches the user profile and reports to a
 * PhotoSourceListener. ensureAccessToken later checks the stored token's age and refreshes it
 * synchronously when stale. DriveSession builds a Drive client from the last signed-in account and
 * downloads files through the cache directory.
 */
package com.zalrolix.fplib.workflow.selectphoto.common;

import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.alnoro.jallator.AppContext;
import com.alnoro.wrenda.commonlibrary.model.AppName;
import com.alnoro.wrenda.commonlibrary.retrofit.ApiCallback;
import com.alnoro.wrenda.commonlibrary.retrofit.ApiStores;
import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores;
import com.alnoro.wrenda.commonlibrary.tools.AccountTracker;
import com.alnoro.wrenda.commonlibrary.tools.CookieUtils;
import com.alnoro.wrenda.commonlibrary.tools.HashUtils;
import com.alnoro.wrenda.commonlibrary.tools.Logger;
import com.zalrolix.fplib.FPLibApp;
import com.zalrolix.fplib.common.ResponseKeys;
import com.alnoro.jallator.tools.AppPreferences;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiClientHolder;
import retrofit2.Call;

/**
 * Singleton that also serves as the connection callback and failure listener of its own
 * GoogleApiClient, so the sign-in flow continues in onConnected or onConnectionFailed after
 * startSignIn.
 */
public class GoogleAuthManager implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	private static final String TAG = "g";
	
	private static GoogleAuthManager instance;
	/**
	 * Weak references keep the manager from holding the fragment and activity alive; startSignIn
	 * sets them, and onConnected, onConnectionFailed and signout() read them.
	 */
	private WeakReference<Fragment> fragmentRef;
	private WeakReference<FragmentActivity> activityRef;
	/**
	 * Passed as the server client id when requesting a server auth code in startSignIn and an ID
	 * token in signout(Fragment).
	 */
	public static String webClientId = null;
	/**
	 * Sent with the authorization-code exchange; the constructor replaces this default with the
	 * configured value.
	 */
	public static String redirectUrl = "http://localhost/google_redirect_url";
	/** Where the signed-in user's Google profile is read. */
	public static String userInfoUrl = "https://www.googleapis.com/oauth2/v1/userinfo";
	/**
	 * userId and accessToken mirror the stored values; getUserOAuthInfo, refreshAccessToken and
	 * exchangeAuthCode overwrite them, and saving empty values sets them to null.
	 */
	protected static String userId = null;
	protected static String accessToken = null;
	
	/**
	 * Returns only the cached field, which stays null in a new process until getUserOAuthInfo has
	 * run, for example through getSignStatus or isTokenFresh.
	 */
	public String getUserId() {
		return userId;
	}
	
	public String getAccessToken() {
		return accessToken;
	}
	
	private GoogleAuthManager() {
		// Reads the config once, so values from any earlier init call are overwritten when the
		// singleton is first created.
		init(FPLibApp.getInstance().getConfig().getGoogleClientId(), FPLibApp.getInstance().getConfig().getGoogleRedirectUrl());
	}
	
	public static void init(String webClientId, String redirectUrl) {
		GoogleAuthManager.webClientId = webClientId;
		GoogleAuthManager.redirectUrl = redirectUrl;
	}
	
	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized GoogleAuthManager getInstance() {
		if (instance == null) {
			instance = new GoogleAuthManager();
		}
		return instance;
	}

	private GoogleApiClient apiClient;

	/**
	 * Chooses the read-only scopes from the configured photo services. For example, with the Drive
	 * flag off and a services list holding only "GoogleDrive", only the Drive scope is returned;
	 * with both names present, both scopes are returned.
	 */
	public static Scope[] getGoogleScopes() {
		Scope[] ret = new Scope[0];

		boolean hasPicasa = hasServiceName("Picasa");
		// The config flag turns Drive on whatever the services list holds.
		boolean hasGoogleDrive = FPLibApp.getInstance().getConfig().isGoogleDriveEnabled() ? true : hasServiceName("GoogleDrive");
		if (hasPicasa && hasGoogleDrive) {
			ret = new Scope[] {
					new Scope("https://www.googleapis.com/auth/drive.readonly"),
					new Scope(
							"https://www.googleapis.com/auth/photoslibrary.readonly") };
		} else if (hasPicasa) {
			ret = new Scope[] { new Scope(
					"https://www.googleapis.com/auth/photoslibrary.readonly") };
		} else if (hasGoogleDrive) {
			ret = new Scope[] { new Scope(
					"https://www.googleapis.com/auth/drive.readonly") };
		} else {
			// No services configured at all, fall back to Drive.
			if (FPLibApp.getInstance().getPhotoServices() == null ||
					FPLibApp.getInstance().getPhotoServices().length() == 0) {
				ret = new Scope[] { new Scope(
						"https://www.googleapis.com/auth/drive.readonly") };
			}
		}
		// The array stays empty when services are listed but neither name matches.
		return ret;
	}

	/**
	 * Matches case-insensitively; a null services array counts as no match.
	 */
	private static boolean hasServiceName(String strName) {
		JSONArray servicesArr = FPLibApp.getInstance().getPhotoServices();
		if (servicesArr == null)
			return false;
		for (int i = 0; i < servicesArr.length(); i++) {
			if (strName.equalsIgnoreCase(servicesArr.optString(i)))
				return true;
		}
		return false;
	}

	/**
	 * Fresh means less time has passed since token_date than expires_in seconds. For example, a
	 * token saved at 10:00:00 with expires_in 3600 allows 3,600,000 ms, so it is fresh at 10:59:59
	 * but not at 11:00:00. Both dates use the same second-precision local-time format as
	 * saveOAuthInfo.
	 */
	public boolean isTokenFresh() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date currentTime = new Date(System.currentTimeMillis());
		boolean valid = false;
		try {
			// A null map when signed out makes the next line throw, and the catch turns that into
			// false.
			HashMap userOAuthInfo = getUserOAuthInfo();
			String tokenDateStr = (String) userOAuthInfo.get("token_date");
			if (TextUtils.isEmpty(tokenDateStr))
				return false;

			// saveOAuthInfo stores expires_in as a long, so the cast holds; the product is in
			// milliseconds.
			long expiresIn = (Long) userOAuthInfo.get("expires_in") * 1000;
			Date tokenDate = sdf.parse(tokenDateStr);
			if (currentTime.getTime() - tokenDate.getTime() < expiresIn)
				valid = true;
		} catch (Exception ex) {
			Logger.e(TAG, ex.toString());
		}
		return valid;
	}

	/**
	 * Blocks on a network call through Retrofit's execute, so it must run off the main thread. It
	 * only tries for the four listed app names and returns false for any other app.
	 */
	public boolean refreshAccessToken() {
		HashMap userOAuthInfo = getUserOAuthInfo();
		if (userOAuthInfo != null) {
			String refreshToken =  (String)userOAuthInfo.get("refresh_token");
			if (TextUtils.isEmpty(refreshToken))
				return false;
	
			if (AppName.JallaTor == AppContext.getAppName()
					|| AppName.PhotoBooks == AppContext.getAppName()
					|| AppName.PhotoTitles == AppContext.getAppName()
					|| AppName.EasyTitle == AppContext.getAppName()) {
				// Refresh Google access token
				Call<JSONObject> request = ApiClientHolder.getService(FPApiStores.class).refreshGoogleAccessToken(refreshToken, "refresh_token");
				JSONObject jo = null;
				if (request != null) {
					try {
						// An IOException leaves jo null, so the method falls through to false.
						jo = (JSONObject)request.execute().body();
					} catch (IOException e) {
						
					}
				}
				
				// Needs both the success flag and a nested jsonObj holding access_token,
				// expires_in and token_type; a missing key throws JSONException and also ends in
				// false.
				if (jo != null && jo.optBoolean(ResponseKeys.SUCCESS, false)) {
					if (!jo.isNull("jsonObj")) {
						try {
							JSONObject jObj = jo.getJSONObject("jsonObj");
							accessToken = jObj.getString("access_token");
							int expiresIn = jObj.getInt("expires_in");
							String tokenType =  jObj.getString("token_type");
							// Saving again with the same refresh token resets token_date to now,
							// so isTokenFresh passes until the new expires_in runs out.
							saveOAuthInfo(accountPreference, null,
									tokenType, accessToken, refreshToken,
									expiresIn);
							return true;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

		}
		return false;
	}
	
	/**
	 * Synchronized so concurrent callers run one at a time; a second caller then sees the token
	 * the first one refreshed instead of refreshing again.
	 */
	public synchronized boolean ensureAccessToken() {
		if (isTokenFresh()) {
			return true;
		} else {
			return refreshAccessToken();
		}
	}

	/**
	 * The sign-in intent is not started here but in onConnected once the client connects; the
	 * activity reference changes only when a fragment is given.
	 */
	public void startSignIn(Fragment fragment) {
		fragmentRef = new WeakReference<Fragment>(fragment);
		if (fragment != null)
			activityRef = new WeakReference<FragmentActivity>(
					(FragmentActivity) fragment.getActivity());

		// Configure sign-in to request the user's ID, email address, and basic
		// profile. ID and basic profile are included in DEFAULT_SIGN_IN.
		try {
			// requestServerAuthCode makes the returned account carry a one-time code, which
			// exchangeAuthCode trades for tokens.
			GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
					.requestEmail()
					.requestServerAuthCode(webClientId)
					.requestScopes(new Scope("https://www.googleapis.com/auth/appstate"), getGoogleScopes()).build();

			// The old client is detached before a new one is built, so it cannot call onConnected
			// again and start a second sign-in.
			if (apiClient != null) {
				apiClient.unregisterConnectionCallbacks(this);
				apiClient.unregisterConnectionFailedListener(this);
				apiClient.disconnect();
			}
			apiClient = new GoogleApiClient.Builder(FPLibApp.getInstance().getContext())
					.addApi(Auth.GOOGLE_SIGN_IN_API, options)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this).build();

		} catch (Exception e) {
			e.printStackTrace();
			Logger.i(TAG, "GoogleApiClient API client error."+e.getLocalizedMessage());
		}
		// connect is asynchronous; the outcome arrives in onConnected or onConnectionFailed.
		apiClient.connect();
	}

	public void onSignInResult(int requestCode, Intent data,
			final PhotoSourceListener listener) {
		// 291 is the request code onConnected uses when starting the sign-in activity.
		if (requestCode == 291) {
			try {
				GoogleSignInResult result = Auth.GoogleSignInApi
						.getSignInResultFromIntent(data);

				if (result != null && result.isSuccess()) {
					GoogleSignInAccount acct = result.getSignInAccount();
					if (acct != null) {
						String authcode = acct.getServerAuthCode();
						// From here the listener is told the outcome by the asynchronous exchange
						// instead of this method.
						exchangeAuthCode(authcode, listener);
						return;
					}
				}
				
				// Not success, call failed listener.
				if (listener != null)
					listener.onLoginFailed();
				
			} catch (Exception ex) {
				Logger.d(TAG, ex.getLocalizedMessage());
				if (listener != null)
					listener.onLoginFailed();
			}
		}
	}

	/**
	 * Same as onSignInResult but with no listener: an empty auth code is skipped and failures are
	 * only logged.
	 */
	public void onSignInActivityResult(int requestCode, Intent data) {
		if (requestCode == 291) {
			try {
				GoogleSignInResult result = Auth.GoogleSignInApi
						.getSignInResultFromIntent(data);

				if (result != null && result.isSuccess()) {
					GoogleSignInAccount acct = result.getSignInAccount();
					if (acct != null) {
						String authcode = acct.getServerAuthCode();
						if (!TextUtils.isEmpty(authcode)) {
							exchangeAuthCode(authcode, null);
						}
					}
				}
			} catch (Exception ex) {
				Logger.d(TAG, ex.getLocalizedMessage());
			}
		}
	}

	/**
	 * Two chained asynchronous requests: the token exchange, then the profile fetch with the new
	 * token, each reporting failure to the listener.
	 */
	public void exchangeAuthCode(final String authCode,
			final PhotoSourceListener listener) {
		// Get oauth token first.
		Call<JSONObject> request = ApiClientHolder.getService(FPApiStores.class)
				.getGoogleAccessToken(redirectUrl, "authorization_code", authCode);
		ApiClientHolder.request(request, new ApiCallback() {

			@Override
			public void onSuccess(Object data) {
				onTokenResponse((JSONObject)data);
			}

			@Override
			public void onFailure(String exception) {
				Logger.d("restoreDeviceId", exception);
				if (listener != null)
					listener.onLoginFailed();
			}

			@Override
			public void onFinish() {
			}
			
			public void onTokenResponse(JSONObject jobj) {
				try {
					// A response without the nested object fails without saving anything.
					if (jobj.isNull("jsonObj")) {
						if (listener != null)
							listener.onLoginFailed();
						return;
					}
					
					jobj = jobj.getJSONObject("jsonObj");
					final String tokenType = jobj.optString("token_type");
					// optInt gives 0 when expires_in is missing, so isTokenFresh treats the token
					// as stale at once; a missing refresh token becomes "", and saveOAuthInfo then
					// keeps the one already stored.
					final int expiresIn = jobj.optInt("expires_in");
					accessToken = jobj.optString("access_token");
					final String refreshToken = jobj.optString("refresh_token");
					
					// Save temporary
					GoogleAuthManager.saveOAuthInfo(accountPreference, authCode,
							tokenType, accessToken, refreshToken, expiresIn);
					
					// Get user info
					Call<JSONObject> request = ApiClientHolder.getService(ApiStores.class)
							.getJSONFromUrl(userInfoUrl + "?alt=json&access_token="+accessToken);
					// The new access token goes in the query string of the profile URL.
					ApiClientHolder.request(request, new ApiCallback() {
						@Override
						public void onSuccess(Object data) {
							onUserInfoResponse((JSONObject)data);
						}

						@Override
						public void onFailure(String exception) {
							if (listener != null)
								listener.onLoginFailed();
							AccountTracker.accountLogInLogInReceivedFailure();
						}

						@Override
						public void onFinish() {

						}
						
						public void onUserInfoResponse(JSONObject jsonObj) {
							boolean success = false;
							if (jsonObj != null) {
								// Track the account log-in by Google.
								AccountTracker.accountLogInLogInReceivedSuccess("Google");
								
								if (jsonObj != null) {
									try {
										// getUserOAuthInfo needs both access_token and id, so the
										// user counts as signed in only after saveUserInfo below
										// commits the id.
										userId = jsonObj.optString("id");
										
										GoogleAuthManager.saveUserInfo(accountPreference, userId,
												jsonObj.optString("name"),
												jsonObj.optString("email"));
										GoogleAuthManager.setUserIcon(jsonObj.optString("picture"));
										success = true;
									} catch (Exception e) {
									}
								}
							}
							// Success is reported only when the profile was saved; a null profile
							// is reported as failure.
							if (listener != null) {
								if (success)
									listener.onLoginSuccess();
								else
									listener.onLoginFailed();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null)
						listener.onLoginFailed();
				}
			}
		});
	}

	/**
	 * The avatar URL lives in AppPreferences rather than the account store; null clears it on
	 * sign-out.
	 */
	public static void setUserIcon(String avatar) {
		AppPreferences.instance().putString(picturePreference, avatar);
	}

	public static String getUserIcon() {
		return AppPreferences.instance().getString(picturePreference, null);
	}
	
	/**
	 * SharedPreferences file holding tokens, token date, auth code and profile fields.
	 */
	private static final String accountPreference = "google_account_pref";
	private static final String picturePreference = "picture";
	
	/**
	 * Reads the store directly and does not touch the cached static fields.
	 */
	public static String getUserEmail() {
		SharedPreferences pref;
		pref = FPLibApp.getInstance().getContext().getSharedPreferences(accountPreference,
				0);
		return pref.getString("email", null);
	}
	
	public static String getUserName() {
		SharedPreferences pref;
		pref = FPLibApp.getInstance().getContext().getSharedPreferences(accountPreference,
				0);
		return pref.getString("name", null);
	}

	/**
	 * Returns null unless both access_token and id are stored, and always copies the stored
	 * values, null included, into the static fields. If reading throws, for example when a key
	 * holds a value of another type, every token and profile key except email is removed and both
	 * fields are cleared.
	 */
	protected static HashMap getUserOAuthInfo() {
		SharedPreferences pref;
		pref = FPLibApp.getInstance().getContext().getSharedPreferences(accountPreference,
				0); // 0 - for private mode

		HashMap userOAuthInfo;
		String token;
		String id;
		try {
			token = pref.getString("access_token", null);
			accessToken = token;
			id = pref.getString("id", null);
			userId = id;
			if (token == null || id == null) {
				Logger.w("google_login", "No oauth token retrieved");
				return null;
			} else {
				userOAuthInfo = readOAuthInfo(pref);
				return userOAuthInfo;
			}
		} catch (Exception e) {
			try {
				SharedPreferences.Editor editor = pref.edit();
				editor.remove("access_token");
				editor.remove("token_type");
				editor.remove("refresh_token");
				editor.remove("expires_in");
				editor.remove("token_date");
				editor.remove("code");
				editor.remove("id");
				editor.remove("name");
				editor.commit();
			} catch (Exception e2) {

			}
			accessToken = null;
			userId = null;
			return null;
		}
	}

	/**
	 * Missing keys come back as "" or 0L instead of null; expires_in is boxed as a Long, which
	 * isTokenFresh relies on.
	 */
	private static HashMap readOAuthInfo(SharedPreferences pref) {
		HashMap userInfo = new HashMap();
		userInfo.put("access_token", pref.getString("access_token", ""));
		userInfo.put("token_type", pref.getString("token_type", ""));
		userInfo.put("refresh_token", pref.getString("refresh_token", ""));
		userInfo.put("expires_in", pref.getLong("expires_in", 0));
		userInfo.put("token_date", pref.getString("token_date", ""));
		userInfo.put("code", pref.getString("code", ""));
		userInfo.put("id", pref.getString("id", ""));
		userInfo.put("name", pref.getString("name", ""));
		return userInfo;
	}

	/**
	 * token_date is always set to now. A null token or code removes that key, since putString with
	 * null acts as a remove, while the refresh token is only overwritten when non-empty, so a
	 * sign-out that passes null keeps the old one.
	 */
	public static void saveOAuthInfo(String prefName, String code,
			String tokenType, String token, String refreshToken, long lifetime) {
		SharedPreferences pref;
		SharedPreferences.Editor editor;
		pref = FPLibApp.getInstance().getContext().getSharedPreferences(prefName, 0); // 0 -
																// for private
																// mode
		editor = pref.edit();
		editor.putString("access_token", token);
		editor.putString("token_type", tokenType);
		if (!TextUtils.isEmpty(refreshToken))
			editor.putString("refresh_token", refreshToken);
		editor.putLong("expires_in", lifetime);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date currentTime = new Date(System.currentTimeMillis());
		editor.putString("token_date", sdf.format(currentTime));
		editor.putString("code", code);
		editor.commit();
		// Keeps the static field in step when the token is cleared.
		if (TextUtils.isEmpty(token)) {
			accessToken = null;
		}
	}

	/**
	 * A null id removes the key, which is what makes getSignStatus return false after sign-out.
	 */
	public static void saveUserInfo(String prefName, String id, String name,
			String email) {
		SharedPreferences pref;
		SharedPreferences.Editor editor;
		pref = FPLibApp.getInstance().getContext().getSharedPreferences(prefName, 0); // 0 -
																// for private
																// mode
		editor = pref.edit();
		editor.putString("id", id);
		editor.putString("name", name);
		editor.putString("email", email);
		editor.commit();
		if (TextUtils.isEmpty(id)) {
			userId = null;
		}
	}

	/**
	 * Signed in means both access_token and id are stored; as a side effect the static fields are
	 * reloaded.
	 */
	public static boolean getSignStatus() {
		HashMap userOAuthInfo = getUserOAuthInfo();
		return userOAuthInfo != null;
	}
	
	/**
	 * Nulling both fields makes the next getDriveSession rebuild them from the last signed-in
	 * account.
	 */
	public void clearDriveSession() {
		if (driveSession != null) {
			driveSession.drive = null;
			driveSession.credential = null;
		}
	}

	/**
	 * Does nothing when not signed in. Otherwise it clears cookies, token, profile and icon but
	 * keeps the refresh token, then restarts sign-in if the last fragment is still alive.
	 */
	public static void signout() {
		
		if (getSignStatus()) {
			
			GoogleAuthManager.getInstance().clearDriveSession();
			
			CookieUtils.deleteAllCookies();
			saveOAuthInfo(accountPreference, null, null, null, null, 0);
			saveUserInfo(accountPreference, null, null, null);
			setUserIcon(null);
			// Restart sign in.
			if (GoogleAuthManager.getInstance().fragmentRef != null
					&& GoogleAuthManager.getInstance().fragmentRef.get() != null)
				GoogleAuthManager.getInstance().startSignIn(GoogleAuthManager.getInstance().fragmentRef.get());
		}
	}

	/**
	 * Unlike signout(), also removes the refresh token and calls signOut on a GoogleSignInClient;
	 * any failure there, including a null fragment, is swallowed.
	 */
	public static void signout(final Fragment fragment) {
		if (getSignStatus()) {
			
			GoogleAuthManager.getInstance().clearDriveSession();
			
			CookieUtils.deleteAllCookies();
			saveOAuthInfo(accountPreference, null, null, null, null, 0);
			setUserIcon(null);
			saveUserInfo(accountPreference, null, null, null);
			SharedPreferences pref;
			SharedPreferences.Editor editor;
			pref = FPLibApp.getInstance().getContext().getSharedPreferences(accountPreference,
					0); // 0 - for private mode
			editor = pref.edit();
			editor.remove("refresh_token");
			editor.commit();

			try {
				// Configure sign-in to request the user's ID, email address,
				// and
				// basic profile. ID and basic profile are included in
				// DEFAULT_SIGN_IN.
				GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
						.requestIdToken(webClientId).requestEmail().build();
				// Build a GoogleSignInClient with the options specified by gso.
				GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(
						fragment.getContext(), gso);
				if (googleSignInClient != null) {
					googleSignInClient.signOut();
				}
			} catch (Exception ex) {

			}

		}

	}
	
	/**
	 * Clears the session and profile but writes the current refresh token back into the store;
	 * because access_token and id are removed, getSignStatus reports false afterwards.
	 */
	public static void resetLoginStatus() {
		if (getSignStatus()) {
			
			GoogleAuthManager.getInstance().clearDriveSession();
			
			CookieUtils.deleteAllCookies();
			HashMap getUserOAuthInfo = getUserOAuthInfo();
			String refreshToken = null;
			if (getUserOAuthInfo != null)
				refreshToken = (String) getUserOAuthInfo.get("refresh_token");
			// Keep the refresh token, clear the rest.
			saveOAuthInfo(accountPreference, null, null, null, refreshToken, 0);
			setUserIcon(null);
			saveUserInfo(accountPreference, null, null, null);
		}

	}

	public String getPlaceholder() {
		return "";
	}

	/**
	 * The work is posted to the UI thread because it starts an activity through the fragment.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		Logger.i(TAG, "API client connected.");

		FPLibApp.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only the photo selection fragment starts the sign-in intent; any other case,
				// such as the client built by signout() from another screen, revokes access
				// instead.
				if (activityRef != null && activityRef.get() != null
						&& fragmentRef != null && fragmentRef.get() != null
						&& fragmentRef.get() instanceof SelectPhotoMainFragment) {
					Intent intent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
					// Fragment must start activity for result.
					if (fragmentRef.get().isAdded())
						fragmentRef.get().startActivityForResult(intent,
								291);
				} else {
					// Not signed in from the photo selection, so revoke access.
					Auth.GoogleSignInApi.revokeAccess(apiClient)
							.setResultCallback(new ResultCallback() {
								@Override
								public void onResult(Result result) {
									onSignOutResult((Status) result);
								}

								public void onSignOutResult(Status result) {
									if (result.isSuccess())
										Logger.e(
												TAG,
												"GoogleApiClient sign out sucess");
									else
										Logger.e(TAG,
												"GoogleApiClient sign out failed");
								}
							});
				}
			}
		});
	}

	@Override
	public void onConnectionSuspended(int i) {
		Logger.i(TAG, "GoogleApiClient connection suspended");
	}

	/**
	 * Without a resolution a localized error dialog is shown; with one, the resolution activity is
	 * started on the host activity with request code 3, and its result goes to that activity.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Logger.i(TAG, "GoogleApiClient connection failed: "+result.toString());
		if (!result.hasResolution()) {
			// Show a localized error dialog.
			if (activityRef != null && activityRef.get() != null)
				try {
					GoogleApiAvailability
							.getInstance()
							.getErrorDialog(activityRef.get(),
									result.getErrorCode(), 0).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			return;
		}
		try {
			if (activityRef != null && activityRef.get() != null)
				result.startResolutionForResult(activityRef.get(), 3);
		} catch (IntentSender.SendIntentException e) {
			// The PendingIntent to launch activity is invalid.
			Logger.e(TAG, "Exception while starting resolution activity", e);
		}
	}

	/**
	 * Returns "" when the file cannot be opened or hashed, so it never matches a non-empty server
	 * hash.
	 */
	private String hashFile(String serverPath) {
		String fileHash = "";
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(serverPath);
			fileHash = HashUtils.getStreamHash(fis);
		} catch (Exception e) {

		} finally {
			IOUtils.closeQuietly(fis);
		}

		return fileHash;
	}

	private DriveSession driveSession;

	/**
	 * Inner class bound to the manager; initDriveSession fills drive and credential, and
	 * clearDriveSession empties them.
	 */
	public class DriveSession {

		public Drive drive;
		public GoogleAccountCredential credential;

		public void signOut() {
			GoogleAuthManager.signout();
		}

		/**
		 * Downloads into a temp file in the cache directory and returns true only after renaming
		 * it to serverPath. With an empty server hash the file is moved without a check; a null
		 * hash never equals the computed one, so it returns false.
		 */
		public boolean downloadFile(final String remoteId,
				final String srvFileHash, String serverPath) {
			if (!getSignStatus())
				return false;

			if (remoteId == null || remoteId.length() <= 0)
				return false;

			FileOutputStream outputStream = null;
			File cacheFile = null;
			try {
				cacheFile = File.createTempFile("gdrive-",
						null, FPLibApp.getInstance().getContext().getCacheDir());
				outputStream = new FileOutputStream(cacheFile);
				// Needs a built drive, which getDriveSession only creates when an account is
				// signed in; the download runs synchronously on the calling thread.
				drive.files().get(remoteId).executeMediaAndDownloadTo(outputStream);

				// No hash from the server, so skip the check.
				if (TextUtils.isEmpty(srvFileHash)
						&& cacheFile.renameTo(new File(serverPath))) {
					return true;
				}
				// Otherwise check the hash of the file.
				String fileHash = hashFile(cacheFile.getAbsolutePath());
				if (fileHash.equals(srvFileHash)
						&& cacheFile.renameTo(new File(serverPath))) {
					return true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				IOUtils.closeQuietly(outputStream);
				// After a successful rename the temp file no longer exists, so only failed
				// downloads are deleted.
				if (cacheFile != null && cacheFile.exists())
					cacheFile.delete();
			}
			return false;
		}

	}

	/**
	 * Reuses one session and tries to fill its missing fields on every call; drive stays null
	 * while no account is signed in.
	 */
	public synchronized DriveSession getDriveSession() {
		if (driveSession == null) {
			driveSession = new DriveSession();
		}

		initDriveSession();
		return driveSession;
	}

	/**
	 * Drive access here always uses the read-only Drive scope, whatever getGoogleScopes returned
	 * at sign-in.
	 */
	private static final Collection<String> DRIVE_SCOPES = Collections
			.singleton("https://www.googleapis.com/auth/drive.readonly");

	/**
	 * The credential comes from GoogleSignIn's last signed-in account, not from the tokens in the
	 * account store; drive is built only once a credential exists.
	 */
	private void initDriveSession() {
		if (driveSession.credential == null) {
			GoogleSignInAccount account = GoogleSignIn
					.getLastSignedInAccount(FPLibApp.getInstance()
							.getContext());
			if (account != null) {
				driveSession.credential = GoogleAccountCredential
						.usingOAuth2(FPLibApp.getInstance()
								.getContext(), DRIVE_SCOPES);
				driveSession.credential.setSelectedAccount(account
						.getAccount());
			}
		}
		if (driveSession.drive == null && driveSession.credential != null) {
			driveSession.drive = new Drive.Builder(AndroidHttp.newCompatibleTransport(),
					new GsonFactory(), driveSession.credential).build();
		}
	}

}

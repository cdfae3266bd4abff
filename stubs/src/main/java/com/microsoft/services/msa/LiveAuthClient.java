package com.microsoft.services.msa;

import android.app.Activity;

/**
 * Stands for the Microsoft account sign-in (the MSA/Live auth of the OneDrive SDK, not served and
 * not rebuilt). A sign-in answers with the account a test or the start has put in with
 * {@link #signInWith}; without one it ends as cancelled. Sign-out forgets the session.
 */
public final class LiveAuthClient {
    /** Hears how a sign-in ended: the session's access token, or null when it was cancelled. */
    public interface LiveAuthListener {
        void onAuthComplete(String accessToken);
    }

    private static String account;
    private String session;

    /** A test's or the start's own call: the next sign-in gives this access token (null: none). */
    public static void signInWith(String accessToken) {
        account = accessToken;
    }

    public void login(Activity activity, LiveAuthListener listener) {
        session = account;
        activity.runOnUiThread(() -> listener.onAuthComplete(session));
    }

    /** The token of the session signed in on this client, if any. */
    public String getSession() {
        return session;
    }

    public void logout() {
        session = null;
    }
}

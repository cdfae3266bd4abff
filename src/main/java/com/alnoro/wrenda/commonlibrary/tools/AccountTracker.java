/*
 * Records account sign-in outcomes as named events in the app's analytics log; a success carries
 * the sign-in method as its one property.
 */
package com.alnoro.wrenda.commonlibrary.tools;

import org.json.JSONException;
import org.json.JSONObject;

import tracking.Analytics;

/** Account sign-in events, recorded through the app's analytics log. */
public final class AccountTracker {
    private AccountTracker() {
    }

    public static void accountLogInLogInReceivedSuccess(String method) {
        // If building the properties fails, the event is still logged, just without them.
        try {
            Analytics.logger.log("Account.LogIn.Received.Success", new JSONObject().put("Method", method));
        } catch (JSONException e) {
            Analytics.logger.log("Account.LogIn.Received.Success", null);
        }
    }

    public static void accountLogInLogInReceivedFailure() {
        Analytics.logger.log("Account.LogIn.Received.Failure", null);
    }
}

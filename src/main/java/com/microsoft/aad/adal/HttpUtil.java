/*
 * Checks for an active network before a token refresh, records the result as a telemetry event,
 * and turns a missing connection into an AuthenticationException. The check raises a
 * ClientException with an error code, and the catch block maps that code to an ADAL error, so
 * callers see AuthenticationException. The exception is a null context, whose NullPointerException
 * is not caught here.
 */
package com.microsoft.aad.adal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.microsoft.identity.common.java.exception.ClientException;

import diagnostics.DiagnosticLogger;

import events.TelemetryEvent;

import telemetry.TelemetryEmitter;

class HttpUtil {
    public static void throwIfNetworkNotAvailable(final Context context) throws AuthenticationException{
        try {
            boolean isNetworkAvailable;

            if(context == null) {
                // This is thrown outside the ClientException handler, so it reaches the caller
                // unchanged.
                throw new NullPointerException("mContext is marked non-null but is null");
            }
            final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

            // A connection that is still connecting counts as available; with no active network at
            // all the result is false.
            isNetworkAvailable = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

            final TelemetryEvent event = new TelemetryEvent();
            event.put("Microsoft.MSAL.network_connection", String.valueOf(isNetworkAvailable));
            // The event is emitted before the throw, so the outcome is recorded whether or not the
            // network is available.
            TelemetryEmitter.emit(event);
            if (!isNetworkAvailable) {
                throw new ClientException("device_network_not_available", "Connection is not available to refresh token");
            }
        } catch (ClientException e) {
            // Within this try block, the only ClientException raised carries
            // device_network_not_available. Unknown codes fall back to the connection error after
            // a warning.
            switch (e.getErrorCode()) {
                case "device_network_not_available":
                    throw new AuthenticationException(ADALError.DEVICE_CONNECTION_IS_NOT_AVAILABLE, e.getMessage());
                case "device_network_not_available_doze_mode":
                    throw new AuthenticationException(ADALError.NO_NETWORK_CONNECTION_POWER_OPTIMIZATION, e.getMessage());
                default:
                    DiagnosticLogger.warn("HttpUtil", "Unrecognized error code: " + e.getErrorCode());
                    throw new AuthenticationException(ADALError.DEVICE_CONNECTION_IS_NOT_AVAILABLE, e.getMessage());
            }
        }
    }

    public HttpUtil() {}
}

package tokencache;

import android.content.Context;

/** Stand-in for MSAL common's token cache (com.microsoft.identity:common, not served): its credential store. */
public class MsalOAuth2TokenCache {

    public final SharedPreferencesCache accountCredentialCache;

    public MsalOAuth2TokenCache(Context context) {
        accountCredentialCache = new SharedPreferencesCache(context, "com.microsoft.identity.client.account_credential_cache");
    }
}

package com.microsoft.aad.adal;

import android.content.Context;

import tokencache.MsalOAuth2TokenCache;

/** Stand-in for ADAL (com.microsoft.aad:adal, not served by the registry): reaches the MSAL token cache kept beside ADAL's. */
final class TokenCacheAccessor {

    private TokenCacheAccessor() {
    }

    static MsalOAuth2TokenCache getMsalOAuth2TokenCache(Context context) {
        return new MsalOAuth2TokenCache(context);
    }
}

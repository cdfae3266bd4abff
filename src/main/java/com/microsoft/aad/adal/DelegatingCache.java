/*
 * Wraps another token store and passes each lookup, write and single-item removal straight through
 * to it. Clearing everything is the one extra step: the wrapped store is cleared first, then the
 * SharedPreferences-backed credential storage of the MSAL cache obtained for the saved context.
 */
package com.microsoft.aad.adal;

import android.content.Context;

import java.util.Iterator;

import logging.AdalLogger;

import tokencache.MsalOAuth2TokenCache;
import tokencache.SharedPreferencesCache;

/**
 * Token cache store that forwards to a delegate; removeAll also clears the MSAL token cache.
 */
class DelegatingCache implements ITokenCacheStore {

    private final Context mContext;
    private final ITokenCacheStore mDelegate;

    public DelegatingCache(final Context context, final ITokenCacheStore delegate) {
        mContext = context;
        mDelegate = delegate;
    }

    @Override
    public boolean contains(final String key) {
        return mDelegate.contains(key);
    }

    @Override
    public Iterator<TokenCacheItem> getAll() {
        return mDelegate.getAll();
    }

    /**
     * @return the mDelegate
     */
    public ITokenCacheStore getDelegateCache() {
        return mDelegate;
    }

    @Override
    public TokenCacheItem getItem(final String key) {
        return mDelegate.getItem(key);
    }

    @Override
    public void removeAll() {
        // The delegate is cleared first, so a failure further down leaves it empty while the
        // second cache keeps its entries.
        mDelegate.removeAll();
        MsalOAuth2TokenCache msalOAuth2TokenCache = TokenCacheAccessor.getMsalOAuth2TokenCache(mContext);
        AdalLogger.warn("k" + ":clearAll", "Clearing cache.");
        // The cast requires the credential cache to be the SharedPreferences implementation; any
        // other type throws ClassCastException after the delegate has already been cleared.
        SharedPreferencesCache accountCredentialCache = (SharedPreferencesCache) msalOAuth2TokenCache.accountCredentialCache;
        AdalLogger.info("l", "Clearing all SharedPreferences entries...");
        accountCredentialCache.storage.clear();
        AdalLogger.info("l", "SharedPreferences cleared.");
    }

    @Override
    public void removeItem(final String key) {
        mDelegate.removeItem(key);
    }

    @Override
    public void setItem(final String key, final TokenCacheItem item) {
        mDelegate.setItem(key, item);
    }

}

/*
 * Checks two parts of the authentication library under Robolectric. DelegatingCache must pass
 * items through to a wrapped token store, and its removeAll must also empty the separate MSAL
 * token preferences. HttpUtil's network check must throw only after the shadow connectivity
 * service reports no active network.
 */
package com.microsoft.aad.adal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DelegatingCacheTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    /**
     * In-memory token store backed by a HashMap, so the test can inspect the delegate's contents
     * directly; each key maps to at most one item and removing a missing key does nothing.
     */
    static final class MapStore implements ITokenCacheStore {
        final Map<String, TokenCacheItem> items = new HashMap<>();
        public TokenCacheItem getItem(String key) { return items.get(key); }
        public Iterator<TokenCacheItem> getAll() { return items.values().iterator(); }
        public boolean contains(String key) { return items.containsKey(key); }
        public void setItem(String key, TokenCacheItem item) { items.put(key, item); }
        public void removeItem(String key) { items.remove(key); }
        public void removeAll() { items.clear(); }
    }

    @Test
    public void removeAllClearsTheDelegateAndTheMsalCache() {
        MapStore delegate = new MapStore();
        DelegatingCache cache = new DelegatingCache(context, delegate);
        TokenCacheItem item = new TokenCacheItem();
        cache.setItem("onedrive", item);
        assertTrue(cache.contains("onedrive"));
        // Items set on the cache are readable back through it, with the same instance returned.
        assertEquals(item, cache.getItem("onedrive"));
        SharedPreferences msal = TokenCacheAccessor.getMsalOAuth2TokenCache(context).accountCredentialCache.storage.preferences;
        // Seeds the MSAL preferences with an entry so the later isEmpty check shows removeAll
        // cleared them, not that they were empty to begin with.
        msal.edit().putString("refresh_token", "r1").commit();

        cache.removeAll();

        assertFalse(delegate.contains("onedrive"));
        assertTrue(msal.getAll().isEmpty());
    }

    @Test
    public void networkCheckThrowsOnlyWithoutAConnection() throws Exception {
        // With Robolectric's default connectivity this call returns normally.
        HttpUtil.throwIfNetworkNotAvailable(context);
        // Clearing the active network info makes the next check see no connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        try {
            HttpUtil.throwIfNetworkNotAvailable(context);
            fail();
        } catch (AuthenticationException e) {
            // The exception carries the no-connection error code.
            assertEquals(ADALError.DEVICE_CONNECTION_IS_NOT_AVAILABLE, e.getCode());
        }
    }
}

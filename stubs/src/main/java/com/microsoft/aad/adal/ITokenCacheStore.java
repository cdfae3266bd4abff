package com.microsoft.aad.adal;

import java.io.Serializable;
import java.util.Iterator;

/** Stand-in for ADAL (com.microsoft.aad:adal, not served by the registry): its token cache store. */
public interface ITokenCacheStore extends Serializable {

    TokenCacheItem getItem(String key);

    Iterator<TokenCacheItem> getAll();

    boolean contains(String key);

    void setItem(String key, TokenCacheItem item);

    void removeItem(String key);

    void removeAll();
}

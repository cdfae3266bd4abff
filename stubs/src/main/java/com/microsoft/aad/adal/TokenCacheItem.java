package com.microsoft.aad.adal;

/** Stand-in for ADAL (com.microsoft.aad:adal, not served by the registry): one cached token. */
public class TokenCacheItem {
}

package com.microsoft.aad.adal;

/** Stand-in for ADAL (com.microsoft.aad:adal, not served by the registry): the error codes its callers name. */
public enum ADALError {
    DEVICE_CONNECTION_IS_NOT_AVAILABLE,
    NO_NETWORK_CONNECTION_POWER_OPTIMIZATION
}

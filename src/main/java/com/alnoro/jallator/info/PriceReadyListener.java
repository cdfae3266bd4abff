package com.alnoro.jallator.info;

/** Hears when a price table request has ended, whether or not prices came. */
public interface PriceReadyListener {
    void priceReadyNow();
}

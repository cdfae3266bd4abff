package com.alnoro.jallator;

/** The cart being ordered: what it costs as the server last priced it. */
public final class Cart {

    private static final Cart instance = new Cart();

    /** Total of the cart from the last order summary. */
    public float cartCost;
    public boolean isSquareBorderlessCard;

    private Cart() {
    }

    public static Cart getInstance() {
        return instance;
    }
}

package com.alnoro.jallator.workflow.pages.upsell;

import java.util.HashMap;

/** The upgrade offers answered for the project being made: offer name to accepted or not. */
public final class UpsellManager {

    private static final UpsellManager instance = new UpsellManager();

    public final HashMap<String, Boolean> answers = new HashMap<>();

    public static UpsellManager getInstance() {
        return instance;
    }

    public void answer(String offer, boolean accepted) {
        answers.put(offer, accepted);
    }

    /** A new photo selection starts with no offer answered. */
    public void reset() {
        answers.clear();
    }
}

package com.alnoro.jallator.workflow.pages.selectstyle;

import com.alnoro.jallator.FBYActivity;

/** The screen where the tile style is chosen. */
public class PTSelectStyleActivity extends FBYActivity {

    /** Hears when the style list request has ended; the styles are in Price.styleInfos. */
    public interface SelectStyleListener {
        void selectStyleReady(boolean success);
    }
}

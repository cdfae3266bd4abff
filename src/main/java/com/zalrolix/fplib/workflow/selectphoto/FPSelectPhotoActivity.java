package com.zalrolix.fplib.workflow.selectphoto;

import com.alnoro.jallator.FBYActivity;

/** Base of the select-photo screens: hears promo overlay broadcasts while registered (FBYActivity). */
public abstract class FPSelectPhotoActivity extends FBYActivity {

    public abstract void onPromoOverlayReceive();

    /** Lets go of what the screen holds. */
    public abstract void release();
}

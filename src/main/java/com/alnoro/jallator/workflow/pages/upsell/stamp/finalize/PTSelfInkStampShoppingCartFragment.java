package com.alnoro.jallator.workflow.pages.upsell.stamp.finalize;

import com.zalrolix.screens.mydeals.upsell.ink_stamp.finallize.MDSelfInkShoppingCartFragment;

/** The tiles app's self-inking stamp cart page. */
public class PTSelfInkStampShoppingCartFragment extends MDSelfInkShoppingCartFragment {
}

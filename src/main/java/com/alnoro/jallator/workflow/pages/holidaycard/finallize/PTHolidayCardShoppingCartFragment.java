package com.alnoro.jallator.workflow.pages.holidaycard.finallize;

import com.zalrolix.screens.mydeals.upsell.holidaycard.finallize.MDHolidayCardShoppingCartFragment;

/** The tiles app's holiday card cart page. */
public class PTHolidayCardShoppingCartFragment extends MDHolidayCardShoppingCartFragment {
}

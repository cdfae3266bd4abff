package com.zalrolix.calendar;

import com.alnoro.wrenda.commonlibrary.base.BaseFragment;

/** Base of the calendar's fragments. */
public class CALBaseFragment extends BaseFragment {
}

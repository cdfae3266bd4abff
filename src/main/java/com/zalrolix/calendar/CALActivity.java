package com.zalrolix.calendar;

import androidx.appcompat.widget.Toolbar;

import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import com.zalrolix.easytiles.ww.R;

/** Base of the calendar's screens; a screen with its own toolbar names it with setmToolbar. */
public class CALActivity extends BaseActivity {
    /** The title view inside a calendar toolbar. */
    public static final int TOOLBAR_TITLE = R.id.cal_toolbar_title;
    public Toolbar mToolbar;

    public void setmToolbar(int toolbarId) {
        mToolbar = findViewById(toolbarId);
        setSupportActionBar(mToolbar);
    }
}

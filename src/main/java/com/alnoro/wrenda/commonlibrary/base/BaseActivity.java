package com.alnoro.wrenda.commonlibrary.base;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/** Base of the libraries' activities. */
public class BaseActivity extends AppCompatActivity {

    private Toolbar mToolbar;

    /** The toolbar the screen set as its action bar, if any. */
    public Toolbar getmToolbar() {
        return mToolbar;
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        mToolbar = toolbar;
    }

    /** Shows the action bar's up arrow again. */
    public void recoverHomeAsUp() {
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /** Shows the action bar's up button with the icon given, or takes it away. */
    public void setHomeAsUp(int iconRes, boolean show) {
        if (getSupportActionBar() == null) return;
        getSupportActionBar().setDisplayHomeAsUpEnabled(show);
        if (show) getSupportActionBar().setHomeAsUpIndicator(iconRes);
    }

    /** Lets a screen free what it holds when it is destroyed. */
    public void release() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        release();
    }
}

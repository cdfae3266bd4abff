package com.alnoro.wrenda.commonlibrary.base;

import androidx.appcompat.app.AppCompatActivity;

/** Base of the libraries' activities. */
public class BaseActivity extends AppCompatActivity {

    /** Lets a screen free what it holds when it is destroyed. */
    public void release() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        release();
    }
}

package com.alnoro.wrenda.commonlibrary.base;

import androidx.appcompat.app.AppCompatActivity;

/** Base of the libraries' activities. */
public class BaseActivity extends AppCompatActivity {
}

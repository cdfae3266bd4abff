package com.zalrolix.calendar;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

/** A calendar screen with a navigation drawer. */
public class CALDrawerBaseActivity extends CALActivity {
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
}

/*
 * Declares the drawer menu the calendar screens share: a ScrollView whose subclasses build and
 * refresh the menu items, keep the drawer layout they are given, update the account views and
 * track the fragment the screen shows. The only state it holds itself is curFragment, and its
 * constructors just pass their arguments on to ScrollView.
 */
package com.zalrolix.calendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.zalrolix.calendar.workflow.pages.home.CALBaseHomeFragment;

/** The menu inside the calendar screens' drawer; it knows the fragment the screen shows. */
public abstract class CALBaseDrawerMenuScrollView extends ScrollView {
    public Fragment curFragment;

    public CALBaseDrawerMenuScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CALBaseDrawerMenuScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract boolean hasNoCurFragment();

    public abstract void setDrawerLayout(DrawerLayout drawerLayout);

    public abstract void setCurFragment(Fragment fragment);

    public abstract Fragment getCurFragment();

    public abstract void setAccountInfoVisibility(boolean visible);

    public abstract CALBaseHomeFragment getHomeFragment();

    public abstract void initMenuItems();

    public abstract void refreshMenuItems();

    public abstract void updateAccountViews();

    public abstract void updateMenuState();
}

/*
 * Drawer menu scroll view whose only working behaviour is tracking the current fragment:
 * setCurFragment stores it, getCurFragment returns it, and hasNoCurFragment reports whether none
 * is set. Click handling, drawer wiring, account views and menu item setup do nothing, and
 * getHomeFragment always returns null.
 */
package com.alnoro.calendar.workflow.pages.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.zalrolix.calendar.view.CALBaseDrawerMenuScrollView;
import com.zalrolix.calendar.workflow.pages.home.CALBaseHomeFragment;

public class CALDrawerMenuScrollView extends CALBaseDrawerMenuScrollView implements View.OnClickListener {

    public CALDrawerMenuScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CALDrawerMenuScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public boolean hasNoCurFragment() {
        // curFragment is inherited from the base view, and this stays true until setCurFragment
        // receives a non-null fragment.
        return this.curFragment == null;
    }

    @Override
    public void setDrawerLayout(DrawerLayout drawerLayout) {
    }

    @Override
    public void setCurFragment(Fragment fragment) {
        // Null is accepted and makes hasNoCurFragment report true again.
        this.curFragment = fragment;
    }

    @Override
    public Fragment getCurFragment() {
        return this.curFragment;
    }

    @Override
    public void setAccountInfoVisibility(boolean visible) {
    }

    @Override
    public CALBaseHomeFragment getHomeFragment() {
        return null;
    }

    @Override
    public void initMenuItems() {
    }

    @Override
    public void refreshMenuItems() {
    }

    @Override
    public void updateAccountViews() {
    }

    @Override
    public void updateMenuState() {
    }
}

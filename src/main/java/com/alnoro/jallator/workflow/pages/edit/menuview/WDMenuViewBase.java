/*
 * Base for menus that slide up from the bottom of an activity. showMenu attaches or re-lays out
 * the view, starts a 300 ms translate animation and records itself in menuState.menuRef.
 * dismissMenu reads that reference, then either hides the view at once and clears the reference,
 * or starts a reverse animation whose HideAnimationListener receives the state. The menu height
 * comes from getMenuTotalHeightInPixels, which returns 0 here unless overridden.
 */
package com.alnoro.jallator.workflow.pages.edit.menuview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

import device.DeviceUtils;
import editor.EditorMenuCallback;

public class WDMenuViewBase extends FrameLayout {
    /**
     * Shared with the show and hide animation listeners. A non-null weak reference inside it marks
     * the menu as shown.
     */
    public MenuStateHolder menuState = new MenuStateHolder();
    public Context context = null;
    public Activity parentActivity = null;

    public int getMenuTotalHeightInPixels(){
        return 0;
    }
    public Activity getParentActivity() {
        return this.parentActivity;
    }

    public WDMenuViewBase(Context context) {
        super(context);
    }

    public WDMenuViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDMenuViewBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void showMenu(Activity activity, MenuStateHolder.MenuCallback callback) {
        this.parentActivity = activity;
        MenuStateHolder menuState = this.menuState;

        final int menuHeight = getMenuTotalHeightInPixels();
        // Used as a negative bottom margin under bottom gravity. With a height of 300, the view is
        // laid out with its bottom 300 px below the parent's bottom, so it starts fully
        // off-screen.
        Rect startFrame = new Rect(0, 0, 0, -menuHeight);
        Rect endFrame = new Rect(0, 0, 0, 0);

        int height = getMenuTotalHeightInPixels();
        // -1 is MATCH_PARENT, so the menu spans the full width at the reported height.
        LayoutParams params = new LayoutParams(-1, height);

        int screenWidth = DeviceUtils.getScreenWidth(activity);
        params.topMargin = startFrame.top;
        params.leftMargin = startFrame.left;
        params.rightMargin = startFrame.right;
        params.bottomMargin = startFrame.bottom;
        params.gravity = Gravity.BOTTOM | Gravity.LEFT;

        // Only the first show attaches the view to the activity content. A view that already has a
        // parent only gets new params, because adding it a second time would throw
        // IllegalStateException.
        if (this.getParent() == null) {
            activity.addContentView(this, params);
        } else {
            this.setLayoutParams(params);
        }

        this.setVisibility(VISIBLE);

        Animation animation = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, (float)(endFrame.left - startFrame.left), Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, (float)(startFrame.bottom - endFrame.bottom));
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(300L);
        animation.setFillAfter(true);
        animation.setAnimationListener(new ShowAnimationListener(menuState, this ,endFrame, height, (EditorMenuCallback) callback, startFrame, screenWidth));
        this.startAnimation(animation);
        // The reference is set as soon as the animation starts, so a dismiss during the slide-in
        // already treats the menu as open.
        menuState.menuRef = new WeakReference<>(this);
    }

    /**
     * Does nothing when the menu is not shown. The end frame's bottom of minus the height is the
     * same off-screen position that showMenu starts from.
     */
    public void dismissMenu(final boolean animate) {
        MenuStateHolder menuState = this.menuState;
        if (menuState.menuRef != null) {
            WDMenuViewBase menuView = (WDMenuViewBase) menuState.menuRef.get();
            int menuHeight = menuView.getMenuTotalHeightInPixels();
            final Rect endFrame = new Rect(0, 0, 0, menuHeight * -1);
            if (menuState.menuRef != null) {
                menuView = (WDMenuViewBase) menuState.menuRef.get();
                menuHeight = menuView.getMenuTotalHeightInPixels();
                final int width = DeviceUtils.getScreenWidth(menuView.getContext());
                final LayoutParams layoutParams;
                // The immediate path moves the view off-screen, sizes it to the screen width, sets
                // it to GONE and clears menuRef.
                if (!animate) {
                    layoutParams = (LayoutParams) menuView.getLayoutParams();
                    layoutParams.leftMargin = endFrame.left;
                    layoutParams.topMargin = endFrame.top;
                    layoutParams.rightMargin = endFrame.right;
                    layoutParams.bottomMargin = endFrame.bottom;
                    layoutParams.width = width;
                    layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    menuView.setLayoutParams(layoutParams);
                    menuView.setVisibility(GONE);
                    menuState.menuRef = null;
                } else {
                    layoutParams = (LayoutParams) menuView.getLayoutParams();
                    // The delta is the current bottomMargin minus endFrame.bottom. For example, a
                    // margin of 0 and a height of 300 slide the view down 300 px. menuRef is not
                    // cleared on this path.
                    final TranslateAnimation animation = new TranslateAnimation(
                            Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, (float) (endFrame.left - layoutParams.leftMargin), Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, (float) (layoutParams.bottomMargin - endFrame.bottom));
                    animation.setInterpolator(new AccelerateDecelerateInterpolator());
                    animation.setDuration(300L);
                    animation.setFillAfter(true);
                    animation.setAnimationListener(new HideAnimationListener(menuState, menuView, endFrame, menuHeight, width));
                    menuView.startAnimation( animation);
                }
            }
        }
    }
}

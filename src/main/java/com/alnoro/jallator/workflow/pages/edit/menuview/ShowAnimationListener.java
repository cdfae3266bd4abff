/*
 * Finishes a menu's show animation by fixing the menu at the place it slid to. onAnimationEnd
 * clears the animation and gives the menu bottom-left-anchored FrameLayout params of the stored
 * width and height, with endFrame's edges as margins. Unlike the hide listener, it leaves the menu
 * visible and the shared MenuStateHolder as it is.
 */
package com.alnoro.jallator.workflow.pages.edit.menuview;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import editor.EditorMenuCallback;

/** Ends a menu's slide up: the menu is laid out where it slid to. */
public class ShowAnimationListener implements Animation.AnimationListener {
    private final WDMenuViewBase menu;
    private final Rect endFrame;
    private final int height;
    private final int width;

    public ShowAnimationListener(MenuStateHolder menuState, WDMenuViewBase menu, Rect endFrame, int height,
                                 EditorMenuCallback callback, Rect startFrame, int width) {
        this.menu = menu;
        this.endFrame = endFrame;
        this.height = height;
        this.width = width;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The animation is cleared first so its transform does not move the menu a second time on
        // top of the new params.
        menu.clearAnimation();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.BOTTOM | Gravity.LEFT);
        params.setMargins(endFrame.left, endFrame.top, endFrame.right, endFrame.bottom);
        menu.setLayoutParams(params);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}

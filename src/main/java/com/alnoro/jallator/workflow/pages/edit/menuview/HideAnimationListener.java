/*
 * Finishes a menu's hide animation by turning its end position into real layout and taking the
 * menu off screen. A view animation moves only how the menu is drawn, so onAnimationEnd gives the
 * menu bottom-left-anchored FrameLayout params of the stored width and height, with endFrame's
 * edges as margins. It then hides the menu and clears the shared MenuStateHolder, so the holder
 * reads as no menu shown.
 */
package com.alnoro.jallator.workflow.pages.edit.menuview;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

/** Ends a menu's slide down: the menu is laid out below the screen, hidden and no longer shown. */
public class HideAnimationListener implements Animation.AnimationListener {
    private final MenuStateHolder menuState;
    private final WDMenuViewBase menu;
    private final Rect endFrame;
    private final int height;
    private final int width;

    public HideAnimationListener(MenuStateHolder menuState, WDMenuViewBase menu, Rect endFrame, int height, int width) {
        this.menuState = menuState;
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
        // The animation is cleared first so its transform no longer applies and only the new
        // params place the menu.
        menu.clearAnimation();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.BOTTOM | Gravity.LEFT);
        params.setMargins(endFrame.left, endFrame.top, endFrame.right, endFrame.bottom);
        menu.setLayoutParams(params);
        menu.setVisibility(View.GONE);
        // Clearing menuRef is what marks the menu as no longer shown to every class sharing this
        // holder.
        menuState.menuRef = null;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}

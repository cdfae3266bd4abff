package com.alnoro.jallator.workflow.pages.edit.menuview;

import android.view.View;

import java.lang.ref.WeakReference;

/** Whether a slide-up menu is shown: menuRef holds it while it is. */
public class MenuStateHolder {
    public WeakReference<View> menuRef;

    /** Hears when a menu has slid into place. */
    public interface MenuCallback {
    }
}

/*
 * Coordinates a primary and a secondary caption tab view for the editor. It keeps their colour and
 * font menus matched to the editor's current caption. showMenu closes any open primary view and
 * then shows only the secondary one. onMenuSelected treats tab 0 as text entry, focusing the
 * caption field and raising the keyboard. Tabs 1 to 4 hide the keyboard and select that tab in the
 * primary view. A tab view counts as open exactly while its menuState.menuRef is non-null.
 */
package com.alnoro.jallator.workflow.pages.edit.menuview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.alnoro.jallator.workflow.pages.edit.EditCaptionHelper;
import com.alnoro.jallator.workflow.pages.edit.EditorActivity;

import captionmenu.DelayedShowRunnable;
import captionmenu.MenuPostRunnable;
import color.ColorParser;
import device.DeviceUtils;
import editor.EditorHost;
import editor.MenuLayoutCallback;
import typeface.FontInfo;

public class WDCaptionMenuManager extends WDMenuViewBase implements WDCaptionMenuTabView.OnMenuListener, WDCaptionMenuTabView.OnCaptionChangeListener {
    public Activity activity = null;

    public WDCaptionMenuTabView primaryTabView = null;
    public WDCaptionMenuTabView secondaryTabView = null;
    public LayoutChangedListener layoutChangedListener = null;
    public EditorHost editorHost = null;

    public void setLayoutChangedListener(LayoutChangedListener listener) {
        this.layoutChangedListener = listener;
    }

    public WDCaptionMenuManager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WDCaptionMenuManager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The first activity becomes the activity and is passed to both tab views. The second becomes
     * editorHost, which later methods cast back to EditorActivity. The manager passes itself to
     * createInstance, registers as the menu listener of both views, and starts hidden.
     */
    public WDCaptionMenuManager(EditorActivity ediotr, EditorActivity activity) {
        super(ediotr);
        this.activity = ediotr;
        this.editorHost = activity;

        this.primaryTabView = WDCaptionMenuTabView.createInstance(ediotr, null, WDCaptionMenuTabView.PRIMARY_MENU_TYPE, this);
        this.primaryTabView.setOnMenuListener(this);
        this.secondaryTabView = WDCaptionMenuTabView.createInstance(ediotr, null, 0, this);
        this.secondaryTabView.setOnMenuListener(this);
        this.setVisibility(GONE);
    }

    @Override
    public final void showMenu(Activity activity, MenuStateHolder.MenuCallback callback) {
        // If the primary view is open, it is closed with animation before the secondary view is
        // reset to tab 0 and shown.
        if (this.primaryTabView.menuState.menuRef != null) {
            this.primaryTabView.dismissMenu(true);
        }
        this.secondaryTabView.setSelectedIndex(0);

        // Text color menu
        this.primaryTabView.setColorMenuColor(ColorParser.colorWithHexString(((EditorActivity) this.editorHost).currentCaption == null ? "#f0edd9" : ((EditorActivity) this.editorHost).currentCaption.getColor()));
        this.secondaryTabView.setColorMenuColor(ColorParser.colorWithHexString(((EditorActivity) this.editorHost).currentCaption == null ? "#f0edd9" : ((EditorActivity) this.editorHost).currentCaption.getColor()));
        // Text font menu
        this.primaryTabView.setFontMenuFont(((EditorActivity) this.editorHost).currentCaption == null ? null : ((EditorActivity) this.editorHost).currentCaption.getCaptionSpec());
        this.secondaryTabView.setFontMenuFont(((EditorActivity) this.editorHost).currentCaption == null ? null : ((EditorActivity) this.editorHost).currentCaption.getCaptionSpec());

        // The callback passed here is null, and showMenu passes it on to the show animation
        // listener.
        this.secondaryTabView.showMenu(activity, null);
    }

    @Override
    public final void dismissMenu(boolean animte) {
        // Both views are closed at once without animation, whatever the argument.
        this.primaryTabView.dismissMenu(false);
        this.secondaryTabView.dismissMenu(false);
    }



    /**
     * fontInfo goes to the caption text view only when that view exists, and always to the edit
     * helper and both font menus. font is passed only to EditCaptionHelper.changeTextFont.
     */
    public final void applyFont(FontInfo fontInfo, FontInfo font) {
        EditorActivity activity = (EditorActivity) this.editorHost;
        if (activity.captionTextView != null) {
            activity.updateCaptionFont(fontInfo);
            activity.captionTextView.setWdFont(fontInfo);
            activity.captionTextView.setMyLetterSpacing(fontInfo.letterSpacing);
        }
        EditCaptionHelper.changeTextFont(activity, activity.captionEditText, font, fontInfo, activity.currentCaption, activity.captionContainer, activity);
        this.primaryTabView.setFontMenuFont(fontInfo);
        this.secondaryTabView.setFontMenuFont(fontInfo);
    }

    public final void onMenuSelected(int tabIndex) {
        if (tabIndex == 0) {
            // With the secondary view open, only focus, keyboard and selection change. The primary
            // view is just hidden afterwards.
            if (this.secondaryTabView.menuState.menuRef != null) {
                ((EditorActivity) this.editorHost).captionEditText.requestFocus();
                DeviceUtils.showSoftKeyboard((EditorActivity) this.editorHost, ((EditorActivity) this.editorHost).getCurrentFocus());
                if (this.secondaryTabView.getSelectedIndex() != 0) {
                    this.secondaryTabView.setSelectedIndex(0);
                }
            } else if (this.primaryTabView.menuState.menuRef != null) {
                // The primary view is closed with animation, and MenuPostRunnable is posted to run
                // after the current main-thread message. The secondary view is then reset to tab 0
                // and the text field focused.
                this.primaryTabView.dismissMenu(true);
                new Handler().post(new MenuPostRunnable(this));
                if (this.secondaryTabView.getSelectedIndex() != 0) {
                    this.secondaryTabView.setSelectedIndex(0);
                }
                ((EditorActivity) this.editorHost).captionEditText.requestFocus();
                DeviceUtils.showSoftKeyboard((EditorActivity) this.editorHost, ((EditorActivity) this.editorHost).getCurrentFocus());
            }
            this.primaryTabView.setVisibility(GONE);
        } else if (tabIndex == 1 || tabIndex == 2 || tabIndex == 3 || tabIndex == 4) {
            DeviceUtils.hideSoftKeyboard((EditorActivity) this.editorHost, ((EditorActivity) this.editorHost).getCurrentFocus());
            if (this.secondaryTabView.menuState.menuRef != null) {
                // After hiding the keyboard, DelayedShowRunnable is posted to run 240 ms later,
                // and the primary view is switched to the chosen tab.
                new Handler().postDelayed(new DelayedShowRunnable(this), 240);
                if (this.primaryTabView.getSelectedIndex() != tabIndex) {
                    this.primaryTabView.setSelectedIndex(tabIndex);
                }
            } else if (this.primaryTabView.menuState.menuRef != null) {
                if (this.primaryTabView.getSelectedIndex() != tabIndex) {
                    this.primaryTabView.setSelectedIndex(tabIndex);
                }
            }
        }
        if (this.layoutChangedListener != null) {
            LayoutChangedListener layoutChangedListener = this.layoutChangedListener;
            EditorActivity editorActivity = ((MenuLayoutCallback) layoutChangedListener).activity;
            int i = EditorActivity.layoutState;
        }
        // Choosing tab 1 refreshes both font menus from the current caption, with the same null
        // fallback as showMenu.
        if (tabIndex == 1) {
            primaryTabView.setFontMenuFont(((EditorActivity) this.editorHost).currentCaption == null ? null : ((EditorActivity) this.editorHost).currentCaption.getCaptionSpec());
            secondaryTabView.setFontMenuFont(((EditorActivity) this.editorHost).currentCaption == null ? null : ((EditorActivity) this.editorHost).currentCaption.getCaptionSpec());
        }
    }

    public interface LayoutChangedListener {
    }
}

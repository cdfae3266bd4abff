/*
 * Wraps the LiveChat in-app chat view so it can be inflated from layout XML; the constructor and
 * showChatWindow only pass through to the library class.
 */
package com.alnoro.jallator.workflow.pages.home;

import android.content.Context;
import android.util.AttributeSet;

import com.livechatinc.inappchat.ChatWindowViewImpl;

public class CustomLiveChatWindow extends ChatWindowViewImpl {

    public static interface UIListener {
        void onAction();
    }

    public CustomLiveChatWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUIListener(UIListener listener) {

    }

    @Override
    public final void showChatWindow() {
        super.showChatWindow();
    }
}

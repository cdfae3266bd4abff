package com.livechatinc.inappchat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the LiveChat in-app chat window (com.livechatinc:chat-window-android, not served by
 * the registry): the view the app extends, hidden until shown.
 */
public class ChatWindowViewImpl extends FrameLayout {

    public ChatWindowViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void showChatWindow() {
        setVisibility(VISIBLE);
    }
}

package com.zalrolix.fp.commonbusiness.livechat;

/** What the app gives live help: its email and FAQ pages, chat codes and the customer's chat info. */
public interface LiveChatDataCallback {
    void onEmailUsClicked(boolean isPopup);

    void onLiveChatOpened(String screenName);

    String getChatCode(String screenName);

    void showFaqs();

    LiveChatInfo getChatInfo();
}

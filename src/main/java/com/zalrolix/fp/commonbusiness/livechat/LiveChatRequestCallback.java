package com.zalrolix.fp.commonbusiness.livechat;

import retrofit2.Call;

/** A chat hook whose chat info comes from the server. */
public interface LiveChatRequestCallback extends LiveChatDataCallback {
    Call<LiveChatInfo> getChatInfoRequest();
}

package com.zalrolix.fp.commonbusiness.livechat;

/** The customer and cart the chat is about. */
public class LiveChatInfo {
    public String name;
    public String email;
    public String phone;
    public String lastOrderId;
    public String cartId;
}

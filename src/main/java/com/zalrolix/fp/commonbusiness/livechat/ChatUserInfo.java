package com.zalrolix.fp.commonbusiness.livechat;

/** Who chats: the chat page is opened with the name and email. */
public class ChatUserInfo {
    public String firstName;
    public String lastName;
    public String email;
    public String phone;
}

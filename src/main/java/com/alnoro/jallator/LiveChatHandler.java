package com.alnoro.jallator;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alnoro.jallator.info.AppInfo;
import com.alnoro.jallator.info.CartDefaults;
import com.jallator.shippingaddress.entity.ShippingAddress;
import com.zalrolix.easytiles.ww.R;
import com.zalrolix.fp.commonbusiness.livechat.LiveChatDataCallback;
import com.zalrolix.fp.commonbusiness.livechat.LiveChatInfo;

import tracking.Analytics;

/**
 * What the app gives live help (set at the start as AppSession's liveChatHandler): Email Us writes
 * to customer support, each screen has its chat code, the FAQ page, and the chat info of the
 * signed-in customer (email, name and phone of the default address) and of the cart.
 */
public class LiveChatHandler implements LiveChatDataCallback {

    private final Context context;

    public LiveChatHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void onEmailUsClicked(boolean isPopup) {
        String subject = context.getString(R.string.livehelp_email_subject);
        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.support_email)))
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, context.getString(R.string.livehelp_email_body, AppInfo.getVersionName(), AppContext.getInstallId()));
        context.startActivity(Intent.createChooser(email, subject).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void onLiveChatOpened(String screenName) {
        Analytics.sendEvent(context, "Live Chat", "Opened", screenName, null);
    }

    /** The app's code, and the screen's name after it when a screen asks. */
    @Override
    public String getChatCode(String screenName) {
        String app = AppContext.getAppName().code;
        return TextUtils.isEmpty(screenName) ? app : app + "_" + screenName;
    }

    @Override
    public void showFaqs() {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.livehelp_faqs_url)))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public LiveChatInfo getChatInfo() {
        LiveChatInfo info = new LiveChatInfo();
        info.cartId = Cart.getInstance().cartId;
        if (AppInfo.hasLogin()) {
            info.email = AppInfo.getEmail();
            AppInfo.getAddressBook();
            ShippingAddress address = CartDefaults.getDefaultShippingAddress();
            if (address != null) {
                info.name = (TextUtils.isEmpty(address.firstName) ? "" : address.firstName + " ")
                        + (address.lastName == null ? "" : address.lastName);
                info.phone = address.phone;
            }
        }
        return info;
    }
}

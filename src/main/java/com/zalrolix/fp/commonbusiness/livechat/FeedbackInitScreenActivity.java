/*
 * Builds a contact-us screen with a live-chat row on top, a 1 dp divider, and an email row below.
 * The chat row starts dimmed with a spinner. In SA app builds it is marked unavailable at once.
 * Otherwise the screen requests live-chat info for the current country, and an accepted reply
 * stores redirect_url both here and in HelpUtils. Tapping chat shows an unavailable dialog unless
 * chat was enabled and a URL is present; otherwise it notifies the HelpUtils data callback,
 * fetches a chat code and opens live chat. Tapping email forwards the isPopup flag to the
 * callback.
 */
package com.zalrolix.fp.commonbusiness.livechat;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores;
import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtils;
import com.zalrolix.easytiles.ww.R;

import com.alnoro.jallator.AppContext;
import pricing.PriceFormatter;

import org.json.JSONObject;

import com.alnoro.wrenda.commonlibrary.tools.Logger;

import device.DeviceUtils;

import com.alnoro.wrenda.commonlibrary.retrofit.ApiCallback;
import api.ApiClientHolder;

public class FeedbackInitScreenActivity extends BaseActivity {
    public static final int defaultCode = 0;
    /**
     * Taken from the "screen_name" extra and passed to the callback's onLiveChatOpened and
     * getChatCode.
     */
    public String screenName;
    /**
     * Written only by updateLiveChatState; together with liveChatUrl it decides what a tap on the
     * chat row does.
     */
    public boolean liveChatEnabled = false;
    /**
     * Starts empty and is set only from redirect_url in an accepted reply, so on the SA path it
     * stays empty.
     */
    public String liveChatUrl = "";
    /**
     * Defaults to false, is read again in onNewIntent, and is passed to onEmailUsClicked.
     */
    public boolean isPopup = false;

    @Override
    public final void release() {

    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback_init);
        recoverHomeAsUp();

        // Without an intent, screenName stays null and isPopup stays false.
        if (getIntent() != null) {
            this.screenName = getIntent().getStringExtra("screen_name");
            this.isPopup = getIntent().getBooleanExtra("is_popup_from_livehelp", false);
        }

        Toolbar toolbarWidget = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbarWidget);
        toolbarWidget.setTitle(R.string.contact_us);
        LinearLayout listContainer = (LinearLayout) findViewById(R.id.list_container);
        LayoutInflater inflater = LayoutInflater.from(this);

        View emailItem = inflater.inflate(R.layout.contact_us_item, listContainer, false);
        ImageView icon = (ImageView) emailItem.findViewById(R.id.contactUsQuestionIcon);
        icon.setImageResource(R.drawable.contact_us_email_icon);
        Drawable drawable = icon.getDrawable();
        ColorStateList colorStateList = ContextCompat.getColorStateList(this, R.color.colorPrimary);
        // Wrapping the drawable lets the colorPrimary tint list be applied through DrawableCompat.
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(drawable, colorStateList);
        icon.setImageDrawable(drawable);

        TextView text = (TextView) emailItem.findViewById(R.id.contactUsQuestionText);
        text.setText(R.string.TXT_EMAIL_US);
        emailItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("FeedbackInitScreenActiv", "onClick: ");
                // With no callback registered, a tap only logs.
                if (HelpUtils.getDataRequestCallback() != null) {
                    HelpUtils.getDataRequestCallback().onEmailUsClicked(isPopup);
                }

            }
        });
        // Replaced later by the bottom-rounded background once the rows are added.
        emailItem.setBackgroundResource(R.drawable.btn_default_holo_light_gray_radius);

        TextView divider = new TextView(this);
        // Converts 1 dp to pixels, so the divider is one density-independent pixel tall.
        divider.setHeight(DeviceUtils.dp2px(1));
        divider.setBackgroundColor(ContextCompat.getColor(this, R.color.contact_us_border));

        final View chatItem = inflater.inflate(R.layout.contact_us_item, listContainer, false);
        ImageView icon2 = (ImageView) chatItem.findViewById(R.id.contactUsQuestionIcon);
        icon2.setImageResource(R.drawable.contact_us_chat_icon);
        drawable = icon2.getDrawable();
        colorStateList = ContextCompat.getColorStateList(this, R.color.colorPrimary);
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(drawable, colorStateList);
        icon2.setImageDrawable(drawable);

        TextView text2 = (TextView) chatItem.findViewById(R.id.contactUsQuestionText);
        text2.setText(R.string.TXT_LIVE_CHAT);

        ((ProgressBar) chatItem.findViewById(R.id.loading)).setVisibility(View.VISIBLE);
        ((ImageView) chatItem.findViewById(R.id.contactUsQuestionArrow)).setVisibility(View.GONE);
        // The row stays in this loading look (spinner, right margin, icon and text at 0.3 alpha)
        // until updateLiveChatState runs.
        chatItem.findViewById(R.id.right_margin).setVisibility(View.VISIBLE);
        icon2.setAlpha(0.3f);
        text2.setAlpha(0.3f);

        chatItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because liveChatEnabled starts false, a tap during loading also shows the
                // unavailable dialog.
                if (!liveChatEnabled || TextUtils.isEmpty(liveChatUrl)) {
                    new AlertDialog.Builder(FeedbackInitScreenActivity.this)
                            .setTitle(R.string.TXT_LIVE_CHAT_UNAVAILABLE_TITLE)
                            .setMessage(R.string.TXT_LIVE_CHAT_UNAVAILABLE_MSG)
                            .setPositiveButton(R.string.TXT_OK, (dialog, which) -> dialog.dismiss())
                            .create().show();
                } else {
                    // buid stays "" when there is no callback, and openLiveChat is still called
                    // with it.
                    String buid = "";
                    if (HelpUtils.getDataRequestCallback() != null) {
                        HelpUtils.getDataRequestCallback().onLiveChatOpened(screenName);
                        buid = HelpUtils.getDataRequestCallback().getChatCode(screenName);
                    }
                    HelpUtils.openLiveChat(FeedbackInitScreenActivity.this, buid);
                }
            }
        });

        // Rows are added as chat, divider, email, and the top and bottom backgrounds set below
        // follow that order.
        listContainer.addView(chatItem);
        listContainer.addView(divider);
        listContainer.addView(emailItem);

        emailItem.setBackgroundResource(R.drawable.btn_default_holo_light_gray_bottom);
        chatItem.setBackgroundResource(R.drawable.btn_default_holo_light_gray_top);

        // SA app builds skip the network check and move the row straight out of loading as
        // unavailable.
        if (AppContext.isSAApp()) {
            HelpUtils.getDataRequestCallback();
            updateLiveChatState(chatItem, false);
            return;
        }
        FPApiStores apiStores = ApiClientHolder.getService(FPApiStores.class);
        // The request is made for the country returned by PriceFormatter.getCountry().
        ApiClientHolder.request(apiStores.getLiveChatInfo(PriceFormatter.getCountry()), new ApiCallback() {
            @Override
            public void onSuccess(Object result) {

                JSONObject json = (JSONObject) result;
                // A missing "accept" key counts as false.
                boolean isAccept = JsonUtils.optBoolean(json, "accept", false);
                if (isAccept) {
                    chatItem.setEnabled(true);
                    // optString gives "" when the key is missing, so an accepted reply without a
                    // URL enables the row, yet a tap still shows the unavailable dialog.
                    liveChatUrl = json.optString("redirect_url");
                    // Stored in HelpUtils, where the live chat screen reads it before it loads.
                    HelpUtils.setLiveChatUrl(liveChatUrl);

                    updateLiveChatState(chatItem, true);
                } else {

                    updateLiveChatState(chatItem, false);

                    // The server message is shown only when it is non-empty and the activity is
                    // not finishing; the title is added only when present.
                    if (!TextUtils.isEmpty(json.optString("message"))) {
                        if (!FeedbackInitScreenActivity.this.isFinishing()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(FeedbackInitScreenActivity.this);
                            builder.setMessage(json.optString("message"));
                            if (!TextUtils.isEmpty(json.optString("title"))) {
                                builder.setTitle(json.optString("title"));
                            }
                            builder.setPositiveButton(R.string.TXT_OK, (dialog, which) -> dialog.dismiss());
                            builder.create().show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                // A failed request leaves the row in the same state as a rejected one.
                updateLiveChatState(chatItem, false);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Both branches hide the spinner and right margin and show the arrow. Enabled restores the
     * icon and text to full opacity. Disabled dims the arrow to 0.3, while the icon and text keep
     * the 0.3 alpha set in onCreate.
     */
    public final void updateLiveChatState(View chatItem, boolean accept) {
        liveChatEnabled = accept;
        ProgressBar progress = (ProgressBar) chatItem.findViewById(R.id.loading);
        ImageView arrow = (ImageView) chatItem.findViewById(R.id.contactUsQuestionArrow);
        View rightMargin = chatItem.findViewById(R.id.right_margin);
        ImageView img = (ImageView) chatItem.findViewById(R.id.contactUsQuestionIcon);
        TextView txt = (TextView) chatItem.findViewById(R.id.contactUsQuestionText);
        if (liveChatEnabled) {
            progress.setVisibility(View.GONE);
            arrow.setVisibility(View.VISIBLE);
            rightMargin.setVisibility(View.GONE);
            img.setAlpha(1f);
            txt.setAlpha(1f);
        } else {
            progress.setVisibility(View.GONE);
            arrow.setVisibility(View.VISIBLE);
            arrow.setAlpha(0.3f);
            rightMargin.setVisibility(View.GONE);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // The string resource id doubles as the menu item id, which onOptionsItemSelected matches.
        menu.add(0, R.string.TXT_CLOSE, 0, R.string.TXT_CLOSE)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The up button and the Close item both act as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (item.getItemId() == R.string.TXT_CLOSE) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only isPopup is refreshed; screenName keeps the value read in onCreate.
        this.isPopup = intent.getBooleanExtra("is_popup_from_livehelp", false);
    }
}

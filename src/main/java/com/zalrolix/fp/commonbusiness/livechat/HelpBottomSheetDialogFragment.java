/*
 * Shows a bottom sheet with help options: live chat, product info, FAQs and cancel. Each option's
 * click handler ends by dismissing the sheet, whether or not it managed to open anything. Whether
 * the live chat and product info rows are visible is decided once, when the view is inflated, from
 * HelpUtils. The optional "screen_name" argument is read at the same time and forwarded to
 * FeedbackInitScreenActivity when live chat is tapped.
 */
package com.zalrolix.fp.commonbusiness.livechat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.alnoro.wrenda.commonlibrary.tools.network.NetworkUtils;
import com.zalrolix.easytiles.ww.R;

import com.alnoro.wrenda.commonlibrary.tools.Logger;

public class HelpBottomSheetDialogFragment extends BottomSheetDialogFragment {

    /**
     * Filled from the "screen_name" argument in onCreateView. It stays null when there are no
     * arguments or the key is absent, and it is passed on as-is in the live chat intent.
     */
    public String screenName = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_help_sheet, container, false);
        TextView liveHelpView = (TextView) v.findViewById(R.id.live_help);
        // Visibility is fixed at inflate time, so a later change in HelpUtils.isLiveChartOpen()
        // does not show or hide the row until the view is recreated.
        if (HelpUtils.isLiveChartOpen()) {
            liveHelpView.setVisibility(View.VISIBLE);
        } else {
            liveHelpView.setVisibility(View.GONE);
        }

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Stored on the field so the live chat click listener below can read it when it builds
            // its intent.
            screenName = arguments.getString("screen_name", null);
        }

        liveHelpView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.d("HelpBottomSheetDialogFr", "onClick: live chat");
                        // getContext() is null once the fragment is detached. In that case no
                        // activity is started, but the sheet is still dismissed below.
                        if (getContext() != null) {
                            Intent intent =
                                    new Intent(getContext(), FeedbackInitScreenActivity.class);
                            intent.putExtra("screen_name", screenName);
                            // Sent together with the screen name so the launched screen can tell
                            // this sheet was the entry point.
                            intent.putExtra("is_popup_from_livehelp", true);
                            HelpBottomSheetDialogFragment.this.startActivity(intent);
                        }
                        dismiss();
                    }
                });

        TextView productInfo = (TextView) v.findViewById(R.id.product_info);
        // The URL is only checked here for visibility. The click listener fetches it again from
        // HelpUtils when tapped rather than reusing this value.
        if (TextUtils.isEmpty(HelpUtils.getProductInfoPreviewUrl())) {
            productInfo.setVisibility(View.GONE);
        } else {
            productInfo.setVisibility(View.VISIBLE);
        }
        productInfo.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.d("HelpBottomSheetDialogFr", "onClick: product info");
                        // Both an attached activity and a network connection are required. Without
                        // either, the tap opens nothing and only dismisses the sheet.
                        if (getActivity() != null
                                && NetworkUtils.isNetworkAvailable(getActivity())) {
                            String productPreviewUrl = HelpUtils.getProductInfoPreviewUrl();
                            Intent iWebview =
                                    new Intent(
                                            getContext(), ProductInfoWebViewActivity.class);
                            // The bundle carries the page URL under "WebData", the screen title
                            // under "Title" and DoneActionBar=false, which
                            // ProductInfoWebViewActivity reads from its extras.
                            iWebview.addCategory(Intent.CATEGORY_DEFAULT);
                            Bundle bundle = new Bundle();
                            bundle.putString("WebData", productPreviewUrl);
                            bundle.putString(
                                    "Title",
                                    getString(R.string.product_info));
                            bundle.putBoolean("DoneActionBar", false);
                            iWebview.putExtras(bundle);
                            getActivity().startActivity(iWebview);
                        }
                        dismiss();
                    }
                });

        // The FAQs row is never hidden, unlike the two rows above.
        TextView faqs = (TextView) v.findViewById(R.id.faqs);

        faqs.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.d("HelpBottomSheetDialogFr", "onClick: faqs");
                        // Showing FAQs is delegated to the callback registered in HelpUtils. If
                        // none is registered, the tap just closes the sheet.
                        if (getActivity() != null && HelpUtils.getDataRequestCallback() != null) {
                            HelpUtils.getDataRequestCallback().showFaqs();
                        }
                        dismiss();
                    }
                });

        TextView cancel = (TextView) v.findViewById(R.id.cancel);
        cancel.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
        return v;
    }
}

/*
 * Image-loading listener that ties one order row's progress spinner to its cover download. The
 * row's ChildHolder is passed in at construction. When loading starts, the spinner is shown and
 * the image view is blanked. It is hidden again when loading fails or completes.
 */
package com.alnoro.jallator.workflow.pages.account;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public final class PTMyPurchasedOrdersFragment$OrdersAdapter$ThumbnailLoadListener extends SimpleImageLoadingListener {

        /**
         * Holder of the row this listener was built for; every callback changes its progress bar.
         */
        public final PTMyPurchasedOrdersFragment.OrdersAdapter.ChildHolder val$holder;

        public PTMyPurchasedOrdersFragment$OrdersAdapter$ThumbnailLoadListener(PTMyPurchasedOrdersFragment.OrdersAdapter.ChildHolder holder) {
            val$holder = holder;
        }

        @Override
        public final void onLoadingStarted(String uri, View view) {
            val$holder.progressBar.setVisibility(View.VISIBLE);
            ((ImageView) view).setImageBitmap(null);
        }

        @Override
        public final void onLoadingFailed(String uri, View view, FailReason failReason) {
            val$holder.progressBar.setVisibility(View.GONE);
        }

        @Override
        public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            val$holder.progressBar.setVisibility(View.GONE);
        }
    }

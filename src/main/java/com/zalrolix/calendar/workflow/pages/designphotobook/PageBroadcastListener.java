/*
 * Records a page's state in PhotoBookState and then sends a local "dialog_enlarge_shrink"
 * broadcast. The enlarge/shrink dialog's all-pages button calls it after changing every page.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook;

import android.content.Intent;

import com.zalrolix.calendar.view.CALPageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alnoro.jallator.AppContext;

public final class PageBroadcastListener implements CALPageBaseFragment.PageListener {
    // tells the registered receivers that this page was enlarged or shrunk
    public final void broadcastEnlargeShrink(CALPageView pageView) {
        Intent intent = new Intent();
        intent.setAction("dialog_enlarge_shrink");
        // Receivers read the affected page from the "page_index" extra.
        intent.putExtra("page_index", pageView.getPageIndex());
        PhotoBookState.recordPageState(pageView.getPageIndex());
        LocalBroadcastManager.getInstance(AppContext.getApplication()).sendBroadcast(intent);
    }

    public PageBroadcastListener() {
    }
}

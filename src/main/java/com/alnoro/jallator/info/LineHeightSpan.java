/*
 * Handles the style-list reply. On success with a "styles" array, it rebuilds both of Price's
 * style lists from the same StyleInfo objects, then tells the listener whether styles came; a
 * failure tells it false.
 */
package com.alnoro.jallator.info;

import com.alnoro.jallator.workflow.pages.selectstyle.PTSelectStyleActivity.SelectStyleListener;
import com.alnoro.jallator.workflow.pages.selectstyle.StyleInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import api.OrderApi;

/** The reply to fetchSelectStyle: keeps the styles sent in Price and tells the listener. */
final class LineHeightSpan implements OrderApi.OrderCallback {

    private final Price price;
    private final SelectStyleListener listener;

    LineHeightSpan(Price price, SelectStyleListener listener) {
        this.price = price;
        this.listener = listener;
    }

    @Override
    public void onSuccess(JSONObject response) {
        JSONArray styles = response.optJSONArray("styles");
        if (styles != null) {
            // Both lists are cleared first so a repeat fetch replaces them rather than appending;
            // a reply without "styles" leaves them as they were.
            price.styleInfos.clear();
            price.styleInfosBackup.clear();
            for (int i = 0; i < styles.length(); i++) {
                StyleInfo info = StyleInfo.convertResponse(styles.optJSONObject(i));
                price.styleInfos.add(info);
                price.styleInfosBackup.add(info);
            }
        }
        if (listener != null) listener.selectStyleReady(styles != null);
    }

    @Override
    public void onFailure(JSONObject response) {
        if (listener != null) listener.selectStyleReady(false);
    }
}

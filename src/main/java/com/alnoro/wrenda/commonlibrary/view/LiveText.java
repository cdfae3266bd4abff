package com.alnoro.wrenda.commonlibrary.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import org.json.JSONObject;

/** A banner line whose text comes from the server's banners. */
public class LiveText extends AppCompatTextView {

    public LiveText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the text of the banner under key (its "landscape_text" in landscape, when it has one). */
    public void bindBanner(JSONObject banners, String key, boolean landscape) {
        JSONObject banner = banners.optJSONObject(key);
        if (banner == null) {
            setText(null);
            return;
        }
        setText(landscape ? banner.optString("landscape_text", banner.optString("text")) : banner.optString("text"));
    }
}

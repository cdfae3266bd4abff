/*
 * A clickable text span that opens the rules page, whose address comes from a string resource, in
 * whatever app handles ACTION_VIEW.
 */
package com.zalrolix.fp.commonbusiness.pornidentify;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zalrolix.easytiles.ww.R;

/** The "learn more" link: opens the facility photo rules page. */
public class LearnMoreSpan extends ClickableSpan {
    private final Activity activity;

    public LearnMoreSpan(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.porn_learn_more_url))));
    }
}

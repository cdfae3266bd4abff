/*
 * Shows a full-screen upsell offering a UV gloss finish, driven by the A/B test model fetched
 * under the key "uv_gloss". When a model exists, it supplies the background image URL, decides
 * which of three overlay-display events is sent, and may override the button labels. The accept
 * label depends on whether the current cart project is multi-tile or holds more than one photo.
 * Both buttons report the choice to UpsellManager under the same "uv_gloss" key and then close the
 * screen. Without a model, the layout's own image and texts stay and no overlay event is sent.
 */
package com.alnoro.jallator.workflow.pages.selectstyle;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnoro.jallator.FBYActivity;
import com.alnoro.jallator.info.FPABTestHelper;
import com.alnoro.jallator.project.tile.PTProject;
import com.zalrolix.easytiles.ww.R;

import androidx.core.view.ViewCompat;

import com.alnoro.jallator.workflow.pages.upsell.UpsellManager;
import com.alnoro.wrenda.commonlibrary.tools.Logger;
import com.alnoro.wrenda.commonlibrary.tracking.EventTracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import analytics.AmplitudeTracker;
import cart.CartManager;
import device.DeviceUtils;
import locale.LocaleHelper;

public class PTUpgradeGlossActivity extends FBYActivity {

    /**
     * Null when FPABTestHelper returns no model for "uv_gloss"; every use below checks for that
     * first.
     */
    public FPABTestHelper.ABTestModel abTestModel;

    /**
     * The new screen slides in from the right, and the no_animation resource is used for the
     * calling screen.
     */
    public static void show(Activity activity) {
        Intent intent = new Intent(activity, PTUpgradeGlossActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        abTestModel = FPABTestHelper.getABTestModel("uv_gloss");
        setContentView(R.layout.activity_update_gloss);
        ImageView ivBackground = findViewById(R.id.ivBackground);
        if (abTestModel != null) {
            ImageLoader.getInstance().displayImage(abTestModel.getUrl(), ivBackground);
            // The match ignores case, and any result other than "A" or "B", including null, falls
            // through to the third overlay event.
            if ("A".equalsIgnoreCase(abTestModel.getAb_result())) {
                AmplitudeTracker.sendAmplitudeEvent("uvgloss.overlay1.displayed", null);
            } else if ("B".equalsIgnoreCase(abTestModel.getAb_result())) {
                AmplitudeTracker.sendAmplitudeEvent("uvgloss.overlay2.displayed", null);
            } else {
                AmplitudeTracker.sendAmplitudeEvent("uvgloss.overlay3.displayed", null);
            }
        }
        Button btnUpdate = findViewById(R.id.btnUpdate);
        ViewCompat.setBackgroundTintList(btnUpdate, ColorStateList.valueOf(getColor(R.color.color_3d)));
        // The answer is recorded before finish(), so the choice reaches UpsellManager even though
        // the screen closes right after.
        btnUpdate.setOnClickListener(v -> {
            UpsellManager.getInstance().answer("uv_gloss", true);
            finish();
        });
        TextView tvNoThanks = findViewById(R.id.tvNoThanks);
        // setFlags replaces every paint flag with underline alone, so the next line turns
        // anti-aliasing back on.
        tvNoThanks.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvNoThanks.getPaint().setAntiAlias(true);
        tvNoThanks.setOnClickListener(v -> {
            UpsellManager.getInstance().answer("uv_gloss", false);
            finish();
        });
        if (abTestModel != null) {
            PTProject project = CartManager.getInstance().getCurrentProject();
            // With no current project, the labels and text size keep their layout defaults even
            // though a model exists.
            if (project == null) {
                Logger.e("FBYActivity", "project is null, return");
            } else {
                int numPhotos = project.getPhotoCount();
                // For example, a single-tile project with 3 photos uses button_agr_mul, while one
                // with 1 photo uses button_agr; a null or empty label leaves the layout text in
                // place.
                if (project.isMultiTile() || numPhotos > 1) {
                    if (!TextUtils.isEmpty(abTestModel.getButton_agr_mul())) {
                        btnUpdate.setText(abTestModel.getButton_agr_mul());
                    }
                } else {
                    if (!TextUtils.isEmpty(abTestModel.getButton_agr())) {
                        btnUpdate.setText(abTestModel.getButton_agr());
                    }
                }
                // Sizes are in sp; locales other than these two keep the layout size, and sizing
                // happens only when both a model and a project exist.
                if (LocaleHelper.isES()) {
                    btnUpdate.setTextSize(16);
                } else if (LocaleHelper.isPL()) {
                    btnUpdate.setTextSize(13);
                }
                if (!TextUtils.isEmpty(abTestModel.getButton_nth())) {
                    tvNoThanks.setText(abTestModel.getButton_nth());
                }
            }
        }
        // Recorded on every creation, with or without a model.
        EventTracker.getInstance().trackPageView("upgrade_uv_gloss", null);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the status bar is hidden again after
        // returning to this screen.
        DeviceUtils.hideStatusBar(this);
    }
}

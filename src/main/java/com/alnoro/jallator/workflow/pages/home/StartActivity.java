package com.alnoro.jallator.workflow.pages.home;

import android.os.Bundle;

import com.alnoro.jallator.FBYActivity;
import com.alnoro.jallator.tools.AppPreferences;
import com.zalrolix.easytiles.ww.R;

/** The launcher: the home screen. On first launch it asks for the privacy consent. */
public class StartActivity extends FBYActivity {

    static final String PRIVACY_ACCEPTED = "privacy_accepted";
    private static final String PRIVACY_DIALOG_TAG = "privacy_accept";

    /** True while this screen is in front. */
    public static boolean isActive;
    /** True once the launcher has been created in this process. */
    public static boolean isLaunched;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        isLaunched = true;
        PrivacyAcceptDialog dialog = (PrivacyAcceptDialog) getSupportFragmentManager().findFragmentByTag(PRIVACY_DIALOG_TAG);
        if (dialog != null) {
            dialog.parentActivity = this;
        } else if (!AppPreferences.instance().getBoolean(PRIVACY_ACCEPTED, false)) {
            dialog = new PrivacyAcceptDialog();
            dialog.parentActivity = this;
            dialog.setCancelable(false);
            dialog.show(getSupportFragmentManager(), PRIVACY_DIALOG_TAG);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    public void onPrivacyAccepted(boolean accepted) {
        AppPreferences.instance().putBoolean(PRIVACY_ACCEPTED, accepted);
    }
}

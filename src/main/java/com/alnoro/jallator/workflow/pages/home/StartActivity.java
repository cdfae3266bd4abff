package com.alnoro.jallator.workflow.pages.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.FBYActivity;
import com.alnoro.jallator.info.AppInfo;
import com.alnoro.jallator.info.FPABTestHelper;
import com.alnoro.jallator.tools.AppPreferences;
import com.alnoro.jallator.workflow.pages.account.PTProjectsFragment;
import com.alnoro.jallator.workflow.pages.selectlayout.SelectLayoutManager;
import com.alnoro.jallator.workflow.pages.selecttype.PTSelectProjectTypeActivity;
import com.zalrolix.easytiles.ww.R;

import cart.CartManager;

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
        FPABTestHelper.fetchABTests();

        setContentView(R.layout.activity_start);
        isLaunched = true;
        // the home: My Projects; extra "subjump" ("inprogress", "purchased") picks its tab
        if (savedInstanceState == null) {
            String subjump = getIntent().getStringExtra("subjump");
            getSupportFragmentManager().beginTransaction().add(R.id.home_container, PTProjectsFragment.newInstance(this,
                    getIntent().getStringExtra("notification_info"), "from_my_orders", null, subjump == null ? "inprogress" : subjump)).commit();
        }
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

    /**
     * A new project: an empty cart and a blank project. Its type is chosen first while the select-style
     * test runs its baseline; otherwise the workflow routes from here (HomeBaseFragment).
     */
    public void startCreateProject() {
        AppPreferences.instance().remove("is_continue");
        CartManager.getInstance().removeCurrentProject();
        Cart.getInstance().reset();
        if (PTSelectProjectTypeActivity.showSelectMultiPage()) {
            prepareForSelectPhoto();
            startActivity(new Intent(this, PTSelectProjectTypeActivity.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
        } else {
            HomeBaseFragment.startSelectPhotoLayout(this);
        }
    }

    /** A workflow starting from here has no layout picked and no last screen to come back to. */
    public void prepareForSelectPhoto() {
        SelectLayoutManager.getInstance().setSelectedTemplate(null);
        AppPreferences.instance().remove("last_screen");
    }

    /** The project was opened from My Projects to be continued. */
    public boolean isResumingProject() {
        return AppPreferences.instance().getBoolean("is_continue", false);
    }

    /** Signed out, My Projects offers Edit once a project is saved and has no Purchased tab with Create: the home offers Create. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!AppInfo.hasLogin() && CartManager.getInstance().hasInProgressProjects()) {
            menu.add(Menu.NONE, R.string.TXT_CREATE, Menu.NONE, R.string.TXT_CREATE).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    public void onPrivacyAccepted(boolean accepted) {
        AppPreferences.instance().putBoolean(PRIVACY_ACCEPTED, accepted);
    }
}

/*
 * Hosts a photo-selection screen whose view and gallery fragment are built by factories that
 * subclasses supply. onCreate reads theme, picker-mode and feature flags from the launching
 * intent, builds the view, puts it in the layout's container, registers it as a lifecycle observer
 * and shows the galleries fragment. The other callbacks pass activity results and back presses to
 * that view, send analytics events when the session's screen listener is set, and register the
 * promo overlay receiver in onResume and unregister it in onPause.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;

import bh.WorkflowHelper;

import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartActivity;
import com.zalrolix.easytiles.ww.R;
import com.zalrolix.fplib.workflow.selectphoto.FPSelectPhotoActivity;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fplib.workflow.selectphoto.dropbox.ThumbnailPreloader;

import io.IntentHandler;

import lf.TitleHolder;

import com.alnoro.jallator.AppContext;
import pricing.PriceFormatter;

import com.alnoro.wrenda.commonlibrary.model.AppName;

import session.AppSession;

import analytics.AmplitudeTracker;

import api.PromoOverlayManager;

import ea.PtpcaState;

import z8.SourceResolver;

import wa.LauncherUtil;

public abstract class BaseSelectPhotoActivity extends FPSelectPhotoActivity
{
    /**
     * Assigned only in onCreate, so the null checks elsewhere cover calls that reach the activity
     * before the view exists.
     */
    private BaseSelectPhotoView mSelectPhotoView;

    /**
     * Called once in onCreate to build the galleries fragment that the view shows.
     */
    public abstract BaseGallerysFragment.Factory getGallerysFragmentFactory();

    public abstract BaseSelectPhotoView.Factory getSelectPhotoViewFactory();

    /**
     * Does nothing until onCreate has created the view.
     */
    public void gotoLocalGallery()
    {
        if (this.mSelectPhotoView != null)
        {
            mSelectPhotoView.gotoLocalGallery();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data)
    {
        // The superclass handles the result first, then the view gets the same request code,
        // response code and data.
        super.onActivityResult(requestCode, responseCode, data);

        if (mSelectPhotoView != null)
        {
            mSelectPhotoView.onActivityResult(requestCode, responseCode, data);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Without a view, back always goes to super. With a view, super runs only when
        // goBackIfNeeded returns true; otherwise the view has handled the back press. The
        // home-button event is tracked only on the paths that reach super.
        if (this.mSelectPhotoView == null)
        {
            super.onBackPressed();

            if (AppSession.getInstance().screenListener != null)
            {
                AmplitudeTracker.photoSelectionScreenHomeButtonTapped(WorkflowHelper.getWorkflow());
            }
        }
        else if (this.mSelectPhotoView.goBackIfNeeded())
        {
            super.onBackPressed();

            if (AppSession.getInstance().screenListener != null)
            {
                AmplitudeTracker.photoSelectionScreenHomeButtonTapped(WorkflowHelper.getWorkflow());
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Reapplies the same locale call used in onCreate, so every configuration change goes
        // through it again.
        PriceFormatter.fixLocale(this, PriceFormatter.getCurrentLocale());
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Runs before super.onCreate, so the locale is set before the superclass creates anything.
        PriceFormatter.fixLocale(this, PriceFormatter.getCurrentLocale());
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        boolean styleFlag = intent.getBooleanExtra("isFGStyle", false);
        // The value stays -1 when neither style flag is set. If both are set, PT style wins
        // because it is applied second and overwrites themeResId. The result is stored in
        // TitleHolder and passed to the view factory.
        int themeResId = -1;
        if (styleFlag)
        {
            themeResId = R.style.Theme_FGStyle;
            setTheme(R.style.Theme_FGStyle);
        }
        styleFlag = intent.getBooleanExtra("isPTStyle", false);
        if (styleFlag)
        {
            themeResId = R.style.Theme_PTStyle;
            setTheme(R.style.Theme_PTStyle);
        }
        TitleHolder.themeResId = themeResId;

        // The mode extra holds an enum ordinal; when it is missing, MODE_SELECTPHOTO's ordinal is
        // used.
        SelectPhotoPicker.PickerMode pickerMode = SelectPhotoPicker.PickerMode.valueOf(intent.getIntExtra("mode", SelectPhotoPicker.PickerMode.MODE_SELECTPHOTO.ordinal()));

        boolean isSingleMode = intent.getBooleanExtra("singlemode", false);
        boolean forceEnableSelectMode = intent.getBooleanExtra("forceEnableSelectMode", true);
        boolean noPNG = intent.getBooleanExtra("noPNG", false);
        boolean isCreateNewBook = intent.getBooleanExtra("is_createnewbook", false);

        boolean isSupportSquarePhoto = intent.getBooleanExtra("isSupportSquarePhoto", true);

        // Recent photos can only be enabled in single mode with select mode on. For example, with
        // singlemode true, forceEnableSelectMode left at its default of true and no
        // isSupportRecent extra, the result is true only when the app is PhotoBooks.
        boolean isSupportRecent = false;
        if (isSingleMode && forceEnableSelectMode) {
            if (intent.hasExtra("isSupportRecent")) {
                isSupportRecent = intent.getBooleanExtra("isSupportRecent", false);
            } else {
                isSupportRecent = AppContext.getAppName() == AppName.PhotoBooks;
            }
        }

        // The gallery source is updated before the view is created from the same flag.
        SelectPhotoSourceManager.INSTANCE.updateGallerySource(isSupportRecent);

        BaseSelectPhotoView.Factory factory = getSelectPhotoViewFactory();
        String productKey = intent.getStringExtra("productKey");
        mSelectPhotoView = factory.createSelectPhotoView(this, getSupportFragmentManager(), themeResId, noPNG, isSupportSquarePhoto, pickerMode, isSingleMode, forceEnableSelectMode, isSupportRecent, isCreateNewBook, productKey);
        // The listener is the static updater shared with SelectPhotoMainFragment; onDestroy sets
        // it back to null.
        mSelectPhotoView.setGallerySelectListener(SelectPhotoMainFragment.internalSelectPhotoUpdater);

        String tips = intent.getStringExtra("tips");
        mSelectPhotoView.setTips(tips);

        // The view is built before the layout is inflated and is added to the container only after
        // setContentView, because findViewById needs the layout.
        setContentView(R.layout.fplib_activity_selectphoto_v2);

        FrameLayout container = findViewById(R.id.container);
        container.addView(mSelectPhotoView);
        // Lets the view receive this activity's lifecycle events directly.
        getLifecycle().addObserver(mSelectPhotoView);

        BaseGallerysFragment.Factory fragmentFactory = getGallerysFragmentFactory();
        // The flag is true for every app except JallaTor.
        BaseGallerysFragment galleryFragment = fragmentFactory.createGallerysFragment(AppName.JallaTor != AppContext.getAppName());
        mSelectPhotoView.showGalleries(galleryFragment);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // When the session's intent handler reports that it handled the launching intent, the
        // thumbnail preloader is shut down.
        if (AppSession.getInstance().intentHandler != null) {
            if (((IntentHandler) AppSession.getInstance().intentHandler).handleIntent(this, intent)) {
                ThumbnailPreloader.sharedController().shutdown();
            }
        }
    }

    @Override
    public void onDestroy()
    {
        // Drops the reference to the static updater before the activity is destroyed.
        this.mSelectPhotoView.setGallerySelectListener(null);

        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pairs with registerPromoOverlayReceiver at the end of onResume.
        unRegisterPromoOverlayReceiver();
    }

    @Override
    public void onPromoOverlayReceive()
    {
        // Everything here depends on the promo listener being set. The rate-me dialog is shown on
        // every receive, while the promo overlay is skipped when PtpcaState reports the flow came
        // from PTPCA.
        if (AppSession.getInstance().promoListener != null)
        {
            PromoOverlayManager.getInstance();
            PromoOverlayManager.showRateMeDialog(this);
            if (!PtpcaState.getFromPTPCA())
            {
                PromoOverlayManager.getInstance().showPromoOverlay(this);
            }
            // The cast through Object lets the instanceof compile even though the two classes may
            // be unrelated; the refresh runs only when this object is also a ShoppingCartActivity.
            if ((Object) this instanceof ShoppingCartActivity)
            {
                ((ShoppingCartActivity) (Object) this).refreshAfterPromoOverlay();
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (this.mSelectPhotoView != null)
        {
            this.mSelectPhotoView.setPreviousSourceLocation();
        }

        // The save-order and first-book dialogs are offered only in MODE_SELECTPHOTO and only when
        // the static updater exists.
        if ((this.mSelectPhotoView != null) && (this.mSelectPhotoView.getPickerMode() == SelectPhotoPicker.PickerMode.MODE_SELECTPHOTO) && (SelectPhotoMainFragment.internalSelectPhotoUpdater != null))
        {
            SelectPhotoMainFragment.internalSelectPhotoUpdater.showSaveOrderDialog(this);
            SelectPhotoMainFragment.internalSelectPhotoUpdater.showFirstBookSelectDialog(this);
        }
        if (AppSession.getInstance().promoListener != null)
        {
            PromoOverlayManager.getInstance().showPromoOverlay(this);
        }
        // Registered after the overlay is shown, and removed again in onPause.
        registerPromoOverlayReceiver();
    }

    @Override
    public void onStart()
    {
        // If super.onStart or the tracking call throws IllegalStateException, the app returns to
        // the main launcher and this activity finishes.
        try
        {
            super.onStart();

            if (AppSession.getInstance().screenListener != null)
            {
                AmplitudeTracker.photoSelectionScreenDisplayed(SourceResolver.getSource(), WorkflowHelper.getWorkflow());
            }
        } catch (IllegalStateException e) {
            LauncherUtil.launchMainLauncherActivity(this);
            finish();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        if (AppSession.getInstance().screenListener != null)
        {
            AmplitudeTracker.photoSelectionScreenHidden(WorkflowHelper.getWorkflow());
        }

        // Each stop clears the picker's shown flag.
        if (SelectPhotoPicker.isShown())
        {
            SelectPhotoPicker.resetIsShown();
        }
    }

    @Override
    public void release()
    {
    }

    /**
     * Clears the selected photos and the page state; does nothing before the view exists.
     */
    public void startOver()
    {
        if (this.mSelectPhotoView != null)
        {
            this.mSelectPhotoView.resetSelectedPhotos();
            this.mSelectPhotoView.clearPageState();
        }
    }
}

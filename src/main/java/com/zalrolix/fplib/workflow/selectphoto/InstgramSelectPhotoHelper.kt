/*
 * Sets up the select-photo banners for the Instagram source, and only in the PhotoBooks app. There
 * it hides the general banner and lets updateBanner decide on the premade banner. It wires the
 * close and view-premade buttons and sets an Instagram-specific tip. A close stores a flag under
 * the "instagram"-suffixed preference key.
 */
package com.zalrolix.fplib.workflow.selectphoto

import android.view.View
import com.alnoro.jallator.tools.AppPreferences
import com.zalrolix.easytiles.ww.R
import com.alnoro.jallator.AppContext
import com.alnoro.wrenda.commonlibrary.model.AppName
import session.AppSession

class InstgramSelectPhotoHelper : SelectPhotoPBHelper() {
    /**
     * updateBanner calls this only after checking that premade data is non-null, so the check
     * below does not throw on that path.
     */
    override fun getPreMadeCount(): Int {
        // fails fast when no premade data is loaded
        AppSession.getInstance().jallatorPreMadeData!!
        return 0
    }

    override fun initLayoutBannerVisible() {
        when (AppContext.getAppName()) {
            AppName.PhotoBooks -> {
                val m = binding.layoutBanner
                val b = AppPreferences.instance().getBoolean("premade_books_selectphoto_hasclickclose_" + "instagram", false)
                // The premade banner is evaluated only when creating a new book outside add-pages
                // mode. Otherwise only the general banner is hidden.
                if (isCreateNewBook && !parent.isSelectPhotoAddPagesMode()) {
                    if (AppSession.getInstance().jallatorPreMadeData != null) AppSession.getInstance().jallatorPreMadeData.getMetaBooksCount();
                    if (!b && AppSession.getInstance().jallatorPreMadeData != null) AppSession.getInstance().jallatorPreMadeData.getMetaBooksCount();
                    m.setVisibility(View.GONE)
                    val v = binding.layoutBannerPremade
                    updateBanner(v)
                } else {
                    m.setVisibility(View.GONE)
                }
                binding.ivCloseBanner.setOnClickListener {
                    // The base class's initBannerForPhotoBook reads this same key.
                    AppPreferences.instance().putBoolean("premade_books_selectphoto_hasclickclose_" + "instagram", true);
                    m.visibility = View.GONE
                }
                binding.tvBannerTip.setText(AppContext.getString(R.string.TXT_PREMADEBOOK_BANNER_TIP2_INSTAGRAM))
                binding.btnViewPremade.setOnClickListener {
                    jumpToMyBooksJallatorBooks()
                }
            }

            else -> {
            }
        }
    }
}

/*
 * Base helper that manages the select-photo banners for one photo source. newInstance maps each
 * Source to its subclass. bind must run before any banner method, because binding and parent are
 * lateinit. Subclasses override initLayoutBannerVisible and getPreMadeCount, and updateBanner
 * combines the loaded premade data with that count to show or hide the premade layout. Banner
 * bitmaps and button info live here behind accessors, and onClear frees the bitmaps.
 */
package com.zalrolix.fplib.workflow.selectphoto

import android.graphics.Bitmap
import android.view.View
import android.widget.FrameLayout
import com.alnoro.jallator.tools.AppPreferences
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import com.alnoro.jallator.AppContext
import com.alnoro.wrenda.commonlibrary.model.AppName
import session.AppSession
import databinding.SelectPhotoBinding

open class SelectPhotoPBHelper {

    companion object {
        /**
         * The when has no else, so it must cover every Source value. A new value fails to compile
         * until it is mapped. Both Dropbox sources share one helper.
         */
        fun newInstance(source: Source): SelectPhotoPBHelper {
            val helper = when (source) {
                Source.Unknown -> SelectPhotoPBHelper()
                Source.Local -> LocalSelectPhotoPBHelper()
                Source.Instagram -> InstgramSelectPhotoHelper()
                Source.Facebook -> FacebookSelectPhotoHelper()
                Source.GoogleDrive -> GDriveSelectPhotoHelper()
                Source.JallaTor -> FreePrintSelectPhotoHelper()
                Source.Picasa -> PicasaSelectPhotoHelper()
                Source.SnapFish -> SnapFishSelectPhotoHelper()
                Source.Dropbox, Source.DropboxListAll -> DropBoxSelectPhotoHelper()
                Source.OneDrive -> OneDriveSelectPhotoHelper()
                Source.RecentPhotos -> RecentSelectPhotoHelper()
            }
            return helper
        }
    }

    /**
     * Reading parent or binding before bind throws UninitializedPropertyAccessException.
     */
    lateinit var parent: SelectPhotoMainFragment
    open var isCreateNewBook = false
    lateinit var binding: SelectPhotoBinding
    private var m_bmp_banner_portrait: Bitmap? = null
    private var m_bmp_banner_landscape: Bitmap? = null
    var m_banner_social_buttoninfo_portrait: BannerButtonInfo = BannerButtonInfo(0.4533f, 0.4379f, 0.5066f, 0.4509f)
    var m_banner_social_buttoninfo_landscape: BannerButtonInfo = BannerButtonInfo(0.3883f, 0.5072f, 0.5562f, 0.3284f)
    private var m_banner_social_buttoninfo: BannerButtonInfo? = null

    /**
     * Portrait evaluates to about 2.727 and landscape to about 4.869.
     */
    val ratio_portrait = 300.0f / 110.0f
    val ratio_landscape = 4.8686132f

    fun bind(viewBinding: SelectPhotoBinding, parent: SelectPhotoMainFragment) {
        this.binding = viewBinding
        this.parent = parent
    }

    /**
     * Reads the "instagram"-suffixed close flag, the same key InstgramSelectPhotoHelper's close
     * button writes.
     */
    fun initBannerForPhotoBook() {
        val m = binding.layoutBanner
        when (AppContext.getAppName()) {
            AppName.PhotoBooks -> {
                val b = AppPreferences.instance().getBoolean("premade_books_selectphoto_hasclickclose_" + "instagram", false)
                if (isCreateNewBook && !parent.isSelectPhotoAddPagesMode()) {
                    if (AppSession.getInstance().jallatorPreMadeData != null) AppSession.getInstance().jallatorPreMadeData.getMetaBooksCount();
                    if (!b && AppSession.getInstance().jallatorPreMadeData != null) AppSession.getInstance().jallatorPreMadeData.getMetaBooksCount();
                    m.setVisibility(View.GONE)
                    val v = binding.layoutBannerPremade
                    updateBanner(v)
                } else {
                    m.setVisibility(View.GONE)
                }
            }

            else -> {
            }
        }
    }

    /**
     * Default for sources without their own banner logic: the general banner is simply hidden.
     */
    open fun initLayoutBannerVisible() {
        val m = binding.layoutBanner
        m.setVisibility(View.GONE)
    }

    open fun jumpToMyBooksJallatorBooks() {
        // A null activity means the fragment is not attached, so nothing is done.
        if (parent.getActivity() == null) {
            return
        }
        // fails fast when no premade data is loaded
        AppSession.getInstance().jallatorPreMadeData!!
    }

    /**
     * recycle frees each bitmap's pixel memory. Nulling the fields makes the getters return null
     * instead of a recycled bitmap and turns a second call into a no-op.
     */
    fun onClear() {
        if (m_bmp_banner_portrait != null) {
            m_bmp_banner_portrait!!.recycle()
            m_bmp_banner_portrait = null
        }
        if (m_bmp_banner_landscape != null) {
            m_bmp_banner_landscape!!.recycle()
            m_bmp_banner_landscape = null
        }
    }

    open fun getPreMadeCount(): Int {
        return 0
    }

    fun updateBanner(m_layout_banner_premade: FrameLayout) {
        // Outside PhotoBooks the layout's visibility is left unchanged.
        if (AppContext.getAppName() == AppName.PhotoBooks) {
            // Because && stops at the first false, getPreMadeCount runs only when premade data is
            // loaded. With null data the layout becomes GONE without calling it.
            if (AppSession.getInstance().jallatorPreMadeData != null && getPreMadeCount() > 0) {
                m_layout_banner_premade.visibility = View.VISIBLE
            } else {
                m_layout_banner_premade.visibility = View.GONE
            }
        }
    }

    /**
     * Stays null until a caller sets it. The orientation defaults above are not copied into it by
     * this class.
     */
    fun getM_banner_social_buttoninfo(): BannerButtonInfo? {
        return m_banner_social_buttoninfo
    }

    fun setM_banner_social_buttoninfo(m_banner_social_buttoninfo: BannerButtonInfo?) {
        this.m_banner_social_buttoninfo = m_banner_social_buttoninfo
    }

    fun getM_bmp_banner_landscape(): Bitmap? {
        return m_bmp_banner_landscape
    }

    fun setM_bmp_banner_landscape(m_bmp_banner_landscape: Bitmap?) {
        this.m_bmp_banner_landscape = m_bmp_banner_landscape
    }

    fun getM_bmp_banner_portrait(): Bitmap? {
        return m_bmp_banner_portrait
    }

    fun setM_bmp_banner_portrait(m_bmp_banner_portrait: Bitmap?) {
        this.m_bmp_banner_portrait = m_bmp_banner_portrait
    }
}

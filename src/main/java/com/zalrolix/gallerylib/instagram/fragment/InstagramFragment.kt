/*
 * Acts as the Instagram root container. It gives the base container the main and sign-in page
 * classes, works out sign-in state from the stored account token, and opens album contents as a
 * secondary photo page. It takes InstagramViewModel from the activity, so InstagramMainPage and
 * InstagramPhotoFragment, which do the same, share the one instance.
 */
package com.zalrolix.gallerylib.instagram.fragment

import android.os.Bundle
import androidx.fragment.app.activityViewModels
import com.zalrolix.gallerylib.fragment.BaseFragment
import com.zalrolix.gallerylib.fragment.BaseGalleryContainerFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.GallerySource
import model.SheetState
import lf.PageStateStore
import viewmodel.InstagramViewModel

/**
 * 根 fragment
 */
class InstagramFragment: BaseGalleryContainerFragment(null) {

    private val viewModel by activityViewModels<InstagramViewModel>()

    override val source: GallerySource = GallerySource.GALLERY_SOURCE_INSTAGRAM

    override val mainPageClass: Class<out BaseFragment>
        get() = InstagramMainPage::class.java

    override val signInPageClass: Class<out BaseFragment>
        get() = InstagramSignInPage::class.java

    /**
     * Reads the account on the IO dispatcher. The result is true only when an account exists and
     * its access_token is non-empty, so a null account, a null or empty token, or any exception
     * gives false.
     */
    override suspend fun isSignedIn(): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                val account = viewModel.getAuthedAccount()
                return@withContext account?.access_token?.let { it.isNotEmpty() } ?: false
            } catch (e: Exception) {
                // 读取账号失败时视为未登录
            }
            return@withContext false
        }
    }

    override fun showMainPage() {
        super.showMainPage()
        // Saved page state for the Instagram source is restored only after the base has shown the
        // main page.
        PageStateStore.restorePageState(GallerySource.GALLERY_SOURCE_INSTAGRAM,"",null,-1)
    }

    override fun showSecondaryPage(itemId: String, position: Int, extra: Bundle?) {
        // 组件已不可用时不再处理
        if (!isAdded) return
        super.showSecondaryPage(itemId, position, extra)

        notifyDisplayState(SheetState.STATE_HALF)

        val fragment = InstagramPhotoFragment()

        // The photo page gets the album id as param_page_id. param_page_name is copied from extra
        // and is null when extra or that key is missing.
        val bundle = Bundle().apply {
            putString("param_page_id", itemId)
            putString("param_page_name", extra?.getString("param_page_name"))
        }
        fragment.arguments = bundle

        addFragment(fragment, "InstagramPhotoFragment")
    }

}

/*
 * Sign-in placeholder page, where subclasses supply the source, the optional texts and icon, and
 * the sign-in action. The init method shows each view only when its value is present and wires the
 * button to onSignIn. On resume the page resets the source's load status and reports itself as a
 * sign-in page, and notifySignInFailure passes errors to the registered TaskQuery listeners.
 */
package com.zalrolix.gallerylib.fragment

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.zalrolix.easytiles.ww.R
import databinding.SignInBinding
import lf.FeatureFlags
import lf.SelectedPhotoManager
import lf.TaskQuery
import model.GallerySource
import model.LoadStatus
import model.PageType
import util.ResourceHelper.resToString

abstract class BaseSignInFragment : BaseBindingFragment<SignInBinding>() {
    companion object {
        @JvmStatic
        fun buildSignInHint(source: String): String {
            val hint = resToString(R.string.g_signin_hint)
            val appName = resToString(R.string.g_app_name)
            return try {
                String.format(
                    hint,
                    source,
                    appName
                )
            } catch (e: Exception) {
                ""
            }
        }
    }

    abstract fun getPageInfo(): GallerySource
    open fun getTitle(): String? = null
    open fun getDescription(): String? = null
    open fun getButtonText(): String? = null
    open fun getIconResId(): Int = 0
    abstract fun onSignIn()

    final override fun getViewBinding(inflater: LayoutInflater, parent: ViewGroup?) =
        SignInBinding.inflate(inflater, parent, false)

    final override fun init() {
        // A null or empty title hides the view; the same rule applies to the description and the
        // button below.
        val signinTitle = getTitle()
        (viewBinding as SignInBinding?)?.tvSignin?.isVisible = signinTitle.orEmpty().isNotEmpty()
        (viewBinding as SignInBinding?)?.tvSignin?.text = signinTitle

        val signinDesc = getDescription()
        (viewBinding as SignInBinding?)?.tvSigninDescription?.isVisible = signinDesc.orEmpty().isNotEmpty()
        (viewBinding as SignInBinding?)?.tvSigninDescription?.text = signinDesc

        val signinButton = getButtonText()
        (viewBinding as SignInBinding?)?.tvButtonSignin?.isVisible = signinButton.orEmpty().isNotEmpty()
        (viewBinding as SignInBinding?)?.tvButtonSignin?.text = signinButton

        // Only a positive resource id shows the icon, so the default of 0 hides it.
        val iconResId = getIconResId()
        (viewBinding as SignInBinding?)?.imgSource?.isVisible = iconResId > 0
        (viewBinding as SignInBinding?)?.imgSource?.setImageResource(iconResId)

        (viewBinding as SignInBinding?)?.tvButtonSignin?.setOnClickListener {
            onSignIn()
        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume resets this source's status to STAUS_NONE before reporting the page as
        // PAGE_SIGN_IN.
        SelectedPhotoManager.update(
            getPageInfo(),
            LoadStatus.STAUS_NONE
        )
        FeatureFlags.updatePage(getPageInfo(), PageType.PAGE_SIGN_IN, null, false)
        FeatureFlags.update(false, false, false)
    }

    fun notifySignInFailure(exception: Exception) {
        val source = getPageInfo()
        // Iterates while holding the lock on the listener collection, so it cannot overlap other
        // code that locks the same collection.
        synchronized(TaskQuery.listeners) {
            TaskQuery.listeners.forEach {
                it.onSignInFailure(source, exception)
            }
        }
    }

}

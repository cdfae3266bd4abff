/*
 * Exchanges an Instagram authorization code for an account on the IO dispatcher. It uses
 * credential login when client id, secret and redirect URL are all non-empty, and token login
 * otherwise. On success the parent InstagramFragment shows its main page; on a null account the
 * page reports a failure. The loading indicator is hidden at the end, except when the parent is
 * not an InstagramFragment, because the early return skips that step.
 */
package com.zalrolix.gallerylib.instagram.fragment

import cf.InstagramClient
import com.zalrolix.gallerylib.instagram.bean.InstagramAccount
import core.ActivityTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import loading.LoadingIndicator

internal suspend fun signInCoroutine(page: InstagramSignInPage, code: String){
    // Resolves the activity-scoped view model before signing in
    page.viewModel
    val instagramClient = InstagramClient.instance

    // A missing config throws out of the coroutine instead of reporting a sign-in failure.
    val config = ActivityTracker.galleryConfig.instagramConfig ?: throw IllegalArgumentException("Add instagramConfig param in GalleryLib.init()")

    val clientId = config.clientId
    val clientSecret = config.clientSecret
    val redirectUrl = config.redirectUrl

    val account: InstagramAccount? = withContext(Dispatchers.IO) {
        if (!clientId.isNullOrEmpty() && !clientSecret.isNullOrEmpty() && !redirectUrl.isNullOrEmpty())
            instagramClient.loginWithCredentials(code, clientId, clientSecret, redirectUrl)
        else
            instagramClient.loginWithToken(code, redirectUrl)
    }

    if (account != null) {
        val parent = page.parentFragment as? InstagramFragment ?: return
        parent.showMainPage()
    } else {
        page.notifySignInFailure(RuntimeException("Instagram sign in error"))
    }

    LoadingIndicator.showLoading(page, false)
}

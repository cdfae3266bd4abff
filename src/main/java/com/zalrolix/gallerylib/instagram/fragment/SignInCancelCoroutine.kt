/*
 * Reports a canceled Instagram sign-in to the page as a failure.
 */
package com.zalrolix.gallerylib.instagram.fragment

internal suspend fun signInCancelCoroutine(page: InstagramSignInPage) {
    page.notifySignInFailure(RuntimeException("Instagram sign in canceled"))
}

/*
 * Gives each activity a coroutine scope on the main dispatcher, bound to job and cancelled in
 * onDestroy. It sets paused when the activity pauses. Both overrides are final, so subclasses
 * cannot replace them.
 */
package com.zalrolix.gallerylib.activity

import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

open class BaseActivity: FragmentActivity(), CoroutineScope {
    var paused: Boolean = false

    var job: Job = Job()

    final override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    final override fun onDestroy() {
        super.onDestroy()
        cancel()
    }

    final override fun onPause() {
        super.onPause()
        paused = true
    }
}

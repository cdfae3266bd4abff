/*
 * Suspending wrapper that restores the saved source location through PageStateStore.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import location.LocationHolder
import lf.PageStateStore

internal class SetPreviousSourceLocationCoroutine {
    suspend operator fun invoke() {
        val defaultLocation = LocationHolder.defaultLocation
        PageStateStore.restoreSourceLocation()
    }
}

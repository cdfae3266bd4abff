package com.zalrolix.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ScopeStoreOwnerObserver : LifecycleEventObserver {

    /**
     * All events but ON_DESTROY are ignored; ON_DESTROY lets go of the owner's lifecycle.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY){
            source.lifecycle.removeObserver(this)
        }
    }
}

package com.zalrolix.gallerylib.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import wl.a_2
import kotlin.coroutines.CoroutineContext

abstract class BaseFragment : Fragment, CoroutineScope {

    val TAG: String = this.javaClass.simpleName
    var compositeDisposable = a_2()
    var alreadyResumed = false

    constructor() : super()

    constructor(@LayoutRes layoutRes: Int) : super(layoutRes)

    private var contentView: View? = null
    /**
     * Cancelled in onDestroy and never recreated, so nothing new can be launched on this scope
     * afterwards.
     */
    private var job = Job()
    private var initialized = false

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The first view is cached and returned again when the view is recreated.
        if (contentView == null) {
            contentView = super.onCreateView(inflater, container, savedInstanceState)
        }
        return contentView
    }

    abstract fun init()

    override fun onDestroy() {
        // empties the container unless it is already disposed and passes its former contents on;
        // the container itself is not marked as disposed
        val disposable = compositeDisposable
        run clear@{
            if (disposable.d) return@clear
            // Checked again under the lock because another thread may have emptied it after the
            // first check. The handoff call runs outside the lock.
            val resources = synchronized(disposable) {
                if (disposable.d) return@clear
                val held = disposable.c
                disposable.c = null
                held
            }
            disposable.d(resources)
        }
        cancel()
        super.onDestroy()
    }

    @CallSuper
    override fun onPause() {
        super.onPause()
        // Becomes true after the first pause, not the first resume.
        alreadyResumed = true
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init() runs once per instance, on the first onViewCreated only.
        if (!initialized) {
            initialized = true
            init()
        }
    }
}

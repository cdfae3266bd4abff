/*
 * Ties coroutines and RxJava disposables to the fragment's lifetime and runs subclass setup once.
 * Coroutines in this scope run under one Job on the main dispatcher. onDestroy clears
 * compositeDisposable, then cancels that Job before the framework's own teardown. onViewCreated
 * calls init only the first time, and onCreateView hands back the first view it created on later
 * calls.
 */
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
import io.reactivex.rxjava3.disposables.CompositeDisposable
import kotlin.coroutines.CoroutineContext

abstract class BaseFragment : Fragment, CoroutineScope {

    val TAG: String = this.javaClass.simpleName
    var compositeDisposable = CompositeDisposable()
    /**
     * Becomes true at the first onPause and is never reset here, so it marks that the fragment has
     * paused at least once.
     */
    var alreadyResumed = false

    constructor() : super()

    constructor(@LayoutRes layoutRes: Int) : super(layoutRes)

    private var contentView: View? = null
    private var job = Job()
    /**
     * Keeps init to the first onViewCreated, even when the view is created again.
     */
    private var initialized = false

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    /**
     * Subclasses that override this without calling super, such as BaseBindingFragment, do not use
     * this stored view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (contentView == null) {
            contentView = super.onCreateView(inflater, container, savedInstanceState)
        }
        return contentView
    }

    abstract fun init()

    override fun onDestroy() {
        // empties the container unless it is already disposed; the container itself is not
        // marked as disposed
        compositeDisposable.clear()
        // Cancels job; it is not replaced afterward, so coroutines launched later in this scope
        // start already cancelled.
        cancel()
        super.onDestroy()
    }

    @CallSuper
    override fun onPause() {
        super.onPause()
        alreadyResumed = true
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!initialized) {
            initialized = true
            init()
        }
    }
}

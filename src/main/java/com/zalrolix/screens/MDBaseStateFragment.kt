package com.zalrolix.screens

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import pagestate.PageState

/** A page with a state: its content, a progress while loading and a message when loading failed. */
abstract class MDBaseStateFragment : Fragment() {
    private var overlay = false
    private var progress: ProgressBar? = null
    private var message: TextView? = null

    abstract fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?): View

    open fun trackPage() {}

    abstract fun release()

    /** The page covers what lies under it (an opaque background). */
    fun setOverlayColor() {
        overlay = true
        view?.setBackgroundColor(Color.WHITE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = FrameLayout(inflater.context)
        root.addView(onCreateContentView(inflater, root))
        progress = ProgressBar(inflater.context).also { root.addView(it, FrameLayout.LayoutParams(-2, -2, android.view.Gravity.CENTER)); it.visibility = View.GONE }
        message = TextView(inflater.context).also { root.addView(it, FrameLayout.LayoutParams(-2, -2, android.view.Gravity.CENTER)); it.visibility = View.GONE }
        if (overlay) root.setBackgroundColor(Color.WHITE)
        return root
    }

    /** Shows the progress while [PageState.LOADING], [PageState.error]'s text on an error. */
    open fun showPageState(state: PageState) {
        progress?.visibility = if (state == PageState.LOADING) View.VISIBLE else View.GONE
        message?.visibility = if (state == PageState.ERROR) View.VISIBLE else View.GONE
        message?.text = state.error
    }

    override fun onDestroyView() {
        super.onDestroyView()
        release()
    }
}

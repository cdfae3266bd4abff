/*
 * A fragment that lists series PCU items. On view creation it links its own SeriesPcuViewModel to
 * the activity-wide FlowViewModel. It then starts the load and observes content and page state,
 * and only after that tracks the page. Menu building and the on-shown callback go to an optional
 * PcuMenuHandler. onPrepareOptionsMenu sets the visibility of the next item from session and
 * checkout state.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.list

import analytics.ScreenViewEvent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import checkout.CheckoutNavigation
import checkout.PcuCheckoutState
import com.zalrolix.easytiles.ww.R
import com.zalrolix.screens.MDBaseStateFragment
import flow.FlowViewModel
import kotlinx.coroutines.launch
import menus.MenuUtils
import pagestate.PageStateObserver
import seriespcu.ContentObserver
import seriespcu.LoadSeriesPcuBlock
import seriespcu.SeriesPcuViewModel
import session.SessionManager
import tracking.Analytics

class SeriesPcuListFragment : MDBaseStateFragment() {

    lateinit var viewModel: SeriesPcuViewModel
    lateinit var flowViewModel: FlowViewModel

    lateinit var contentContainer: ViewGroup


    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {
        setOverlayColor()
        // The list view model is scoped to this fragment; FlowViewModel is scoped to the activity,
        // so other fragments there share it.
        viewModel = ViewModelProvider(this).get(SeriesPcuViewModel::class.java)
        flowViewModel = ViewModelProvider(requireActivity()).get(FlowViewModel::class.java)
        viewModel.flowViewModel = flowViewModel
        // Runs in viewModelScope, so the load is cancelled when the view model is cleared.
        viewModel.viewModelScope.launch(viewModel.dispatcher, block = LoadSeriesPcuBlock(viewModel))
        // Tied to viewLifecycleOwner, so updates stop when the view is destroyed.
        viewModel.contentState.observe(viewLifecycleOwner, ContentObserver(this))
        viewModel.pageState.observe(viewLifecycleOwner, PageStateObserver(this))
        // Must follow the view model setup above, since trackPage reads
        // viewModel.pendingRequest.
        trackPage()
        contentContainer =
            View.inflate(activity, R.layout.md_fragment_series_list, null) as ViewGroup
        return contentContainer
    }

    /**
     * Optional delegate; while null, menu creation and onShown are skipped.
     */
    private var menuHandler: PcuMenuHandler? = null

    /**
     * Sends a screen-view event if a listener is registered, and reloads the page when a request
     * is pending.
     */
    override fun trackPage() {
        CheckoutNavigation.isFromDrawer(SessionManager.getInstance().currentUser())
        val event = ScreenViewEvent()
        Analytics.listener?.onEvent(event)
        if (viewModel.pendingRequest != null) {
            viewModel.pageLoader().load()
        }
    }

    /**
     * Contract for a menu delegate: it supplies a layout, builds the menu, and reacts to the
     * fragment being shown or reset.
     */
    abstract class PcuMenuHandler {
        abstract val contentLayout: androidx.constraintlayout.widget.ConstraintLayout

        open fun setupMenu(menu: Menu, inflater: MenuInflater) {
            // create menu
            MenuUtils.CommonMenuCreation(menu, R.string.TXT_DONE, -1)
        }

        abstract fun onShown()
        abstract fun reset()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so that onCreateOptionsMenu and onPrepareOptionsMenu are called for this
        // fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        if (menuHandler != null) {
            menuHandler!!.setupMenu(menu, inflater)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // onShown fires only when the fragment becomes visible, not when it is hidden.
        if (!hidden) {
            if (menuHandler != null) {
                menuHandler!!.onShown()
            }
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        for (i in 0 until menu.size()) {
            if (menu.getItem(i).itemId == R.id.navigate_next) {
                // When PCU is unavailable, the item's visibility is left as it was. Otherwise it
                // is shown and enabled only if a PCU id is set or the current flow is
                // POST_PCU_BEFORE_CHECKOUT.
                if (SessionManager.getInstance().isPcuAvailable) {
                    val isDevicePcu = !TextUtils.isEmpty(PcuCheckoutState.getInstance()
                        .pcuId) || CheckoutNavigation.POST_PCU_BEFORE_CHECKOUT == PcuCheckoutState.getInstance()
                        .currentFlow()
                    menu.getItem(i).isVisible = isDevicePcu
                    menu.getItem(i).isEnabled = isDevicePcu
                }
            }
        }
        super.onPrepareOptionsMenu(menu)
    }

    override fun release() {
    }
}

package xg

import androidx.lifecycle.LiveData
import com.zalrolix.screens.MDBaseStateFragment
import pagestate.PageState
import pagestate.PageStateObserver

/** The page shows [state] while its view lives. */
fun MDBaseStateFragment.observePageState(state: LiveData<PageState>) = state.observe(viewLifecycleOwner, PageStateObserver(this))

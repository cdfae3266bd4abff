package pagestate

import androidx.lifecycle.Observer
import com.zalrolix.screens.MDBaseStateFragment

/** Where a page's load stands; an [ERROR] carries its message in [error]. */
enum class PageState {
    LOADING, CONTENT, ERROR;

    var error: String? = null
}

/** Shows a page's load state on its page. */
class PageStateObserver(private val page: MDBaseStateFragment) : Observer<PageState> {
    override fun onChanged(value: PageState) = page.showPageState(value)
}

/*
 * Loads a product's series from the designer API on the IO dispatcher and shows them as tappable
 * rows. pageLoader starts LoadSeriesPcuBlock, which posts LOADING, then either the series to
 * contentState with CONTENT, or ERROR with the failure message. ContentObserver rebuilds the rows
 * from each posted list. A tap stores the series in the shared flow view model, then opens the
 * detail page. flowViewModel must be set before a load starts.
 */
package seriespcu

import android.view.LayoutInflater
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import api.ApiClientHolder
import bi.SeriesViewData
import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores
import com.zalrolix.easytiles.ww.R
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.detail.SerialPcuDetailFragment
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.list.SeriesPcuListFragment
import flow.FlowViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import androidx.lifecycle.viewModelScope
import pagestate.PageState

/** The series list's data: the product's series ([contentState]) and the load's [pageState]. */
class SeriesPcuViewModel : ViewModel() {
    lateinit var flowViewModel: FlowViewModel
    val dispatcher = Dispatchers.IO
    val contentState = MutableLiveData<List<SeriesViewData>>()
    val pageState = MutableLiveData<PageState>()
    /** The product whose load failed, loaded again when the page is shown again. */
    var pendingRequest: String? = null

    fun interface PageLoader {
        fun load()
    }

    fun pageLoader() = PageLoader { viewModelScope.launch(dispatcher, block = LoadSeriesPcuBlock(this)) }
}

/** Loads the series of the flow's product from its designer data. */
fun LoadSeriesPcuBlock(vm: SeriesPcuViewModel): suspend CoroutineScope.() -> Unit = {
    val code = vm.flowViewModel.productCode
    vm.pageState.postValue(PageState.LOADING)
    try {
        // execute() blocks until the answer arrives, which is why the block runs on the IO
        // dispatcher.
        val json = ApiClientHolder.getService(FPApiStores::class.java).getProductDesigner(code).execute().body()
        // A missing body and a false result both become exceptions, so both end in the catch. The
        // message falls back to "no answer".
        if (json == null || !json.optBoolean("result")) throw IllegalStateException(json?.optString("error") ?: "no answer")
        val series = json.getJSONObject("data").optJSONArray("series")
        vm.pendingRequest = null
        // A missing series array shows an empty list, not an error. Each entry is wrapped in its
        // own SeriesViewData.
        vm.contentState.postValue(if (series == null) emptyList() else List(series.length()) { SeriesViewData(null, series.getJSONObject(it)) })
        vm.pageState.postValue(PageState.CONTENT)
    } catch (e: Exception) {
        // The product code is kept, so showing the page again can retry the failed load.
        vm.pendingRequest = code
        vm.pageState.postValue(PageState.ERROR.apply { error = e.message })
    }
}

/** Draws the series, each with its name and lowest price; a tap opens its detail. */
class ContentObserver(private val page: SeriesPcuListFragment) : Observer<List<SeriesViewData>> {
    override fun onChanged(value: List<SeriesViewData>) {
        // Cleared first, so each posted list replaces the rows instead of adding to them.
        page.contentContainer.removeAllViews()
        for (series in value) {
            val row = LayoutInflater.from(page.requireContext()).inflate(R.layout.md_item_series, page.contentContainer, false)
            row.findViewById<TextView>(R.id.tv_name).text = series.name
            row.findViewById<TextView>(R.id.tv_price).text = SeriesViewData.priceText(series.fromPrice)
            row.setOnClickListener {
                page.flowViewModel.selectedSeries = series
                // Replaces the list page's own container, and the back stack entry lets back
                // return to the list.
                page.parentFragmentManager.beginTransaction().replace(page.id, SerialPcuDetailFragment()).addToBackStack(null).commit()
            }
            page.contentContainer.addView(row)
        }
    }
}

package flow

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import bi.SeriesViewData

/** The product flow's state its pages share: the product, the series picked, the page asked for next. */
class FlowViewModel : ViewModel() {
    var productCode: String? = null
    var selectedSeries: SeriesViewData? = null
    val nextPageId = MutableLiveData<String>()
}

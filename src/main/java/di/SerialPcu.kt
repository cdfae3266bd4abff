package di

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import bi.SeriesViewData
import com.zalrolix.easytiles.ww.R
import flow.FlowViewModel
import ig.ImageLoader
import lg.CategoryViewHolder
import options.BaseOptionAdapter
import pagestate.PageState

/** A picture of a series choice, shown in the detail's pager. */
class PcuImage(val url: String)

/** How the detail's choices are picked: [SINGLE] picks one per row. */
enum class SelectMode { NONE, SINGLE }

/**
 * A series' choices: mode 0 pages through [PcuImage]s, 1 (colours) and 2 (others) list the
 * choices with name and price; a tap goes to [onItemClick].
 */
class SerialPcuAdapter(private val mode: Int) : BaseOptionAdapter<CategoryViewHolder, SeriesViewData>() {
    var onItemClick: ((SeriesViewData) -> Unit)? = null
    private var images: List<PcuImage> = emptyList()
    private var selected: SeriesViewData? = null

    @JvmName("setImages")
    fun setItems(list: List<PcuImage>) {
        images = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = if (mode == 0) images.size else items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.md_item_series, parent, false)
        if (mode == 0) view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return CategoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        if (mode != 0) return super.onBindViewHolder(holder, position)
        ImageLoader.getInstance().display(holder.image, images[position].url)
    }

    override fun bind(holder: CategoryViewHolder, item: SeriesViewData, position: Int) {
        item.images?.firstOrNull()?.let { ImageLoader.getInstance().display(holder.image, it) }
        holder.name.text = item.name
        holder.price.text = SeriesViewData.priceText(item.fromPrice)
        holder.itemView.isSelected = item === selected
        holder.itemView.setOnClickListener {
            selected = item
            notifyDataSetChanged()
            onItemClick?.invoke(item)
        }
    }
}

/** The series detail's data: the series the flow picked, its rows of choices, the choice made and its price. */
class SerialPcuViewModel : ViewModel() {
    class UiData {
        val price = MutableLiveData<String>()
        val series = MutableLiveData<List<SeriesViewData>>()
        val selectionPrice = MutableLiveData<String>()
        val error = MutableLiveData<String>()
        val freePhoto = MutableLiveData<String>()
        val addToCart = MutableLiveData<Boolean>()
        val buyNow = MutableLiveData<Boolean>()
    }

    var fromUpsell = false
    lateinit var flowViewModel: FlowViewModel
    var selectMode = SelectMode.SINGLE
    var rootSeries: SeriesViewData? = null
    val uiData = UiData()
    val pageState = MutableLiveData<PageState>()
    val loading = MutableLiveData(false)
    val selectedItem = MutableLiveData<SeriesViewData?>()

    /** Shows the flow's series afresh: its lowest price, its first row of choices, nothing chosen. */
    fun initData() {
        val root = flowViewModel.selectedSeries
        if (root == null) {
            uiData.error.value = "No series chosen"
            pageState.value = PageState.ERROR.apply { error = "No series chosen" }
            return
        }
        rootSeries = root
        pageState.value = PageState.CONTENT
        selectedItem.value = null
        uiData.price.value = SeriesViewData.priceText(root.fromPrice)
        uiData.selectionPrice.value = ""
        uiData.addToCart.value = false
        uiData.buyNow.value = false
        uiData.series.value = listOf(root)
    }

    /** Chooses [item]: its price shows; a choice with no further choices can go to the cart. */
    fun select(item: SeriesViewData) {
        if (selectedItem.value === item) return
        selectedItem.value = item
        uiData.selectionPrice.value = SeriesViewData.priceText(item.fromPrice)
        uiData.addToCart.value = item.children.isEmpty()
        uiData.buyNow.value = item.children.isEmpty()
    }

    /** Asks the flow for the photo step of the choice made. */
    fun produceSelectAddPhotoPageId() {
        flowViewModel.nextPageId.value = "select_add_photo"
    }
}

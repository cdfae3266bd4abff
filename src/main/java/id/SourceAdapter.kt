/*
 * Lists the photo sources, each with its title and icon, and marks one of them selected; taps go
 * to itemClickListener.
 */
package id

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.easytiles.ww.R
import model.SourceItem

/** The strip of photo sources above the gallery; one is selected. */
class SourceAdapter(sources: MutableList<SourceItem>) : BaseQuickAdapter<SourceItem, BaseViewHolder>(R.layout.g_item_source, sources) {
    var itemClickListener: ((BaseQuickAdapter<*, *>, View, Int) -> Unit)? = null

    init {
        // itemClickListener is read at tap time, so it can be set after construction; while it is
        // null, taps do nothing.
        setOnItemClickListener { adapter, view, position -> itemClickListener?.invoke(adapter, view, position) }
    }

    fun select(index: Int) {
        // An index outside the list clears every item's selected flag.
        data.forEachIndexed { i, item -> item.selected = i == index }
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: SourceItem) {
        holder.setText(R.id.tv_source_name, item.title)
        holder.setImageResource(R.id.iv_source_icon, item.iconRes)
        holder.itemView.isSelected = item.selected
    }
}

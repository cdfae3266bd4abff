/*
 * Tab strip adapter: each tab shows its title and is drawn as selected when it equals selectedTab,
 * and taps on registered child views go to clickHandler.
 */
package jd

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.easytiles.ww.R

/** Tabs over a pager of gallery pages; a tap on a clickable child goes to clickHandler. */
open class TabAdapter<T : TabItem> : BaseQuickAdapter<T, BaseViewHolder>(R.layout.g_item_tab) {
    var selectedTab: T? = null
    var clickHandler: ((BaseQuickAdapter<*, *>, View, Int) -> Unit)? = null

    var items: MutableList<T>
        get() = data
        set(value) = setList(value)

    fun addClickableChildId(id: Int) {
        addChildClickViewIds(id)
        // Sets the child-click listener again on each call. The listener reads clickHandler when
        // tapped, so the handler can change later.
        setOnItemChildClickListener { adapter, view, position -> clickHandler?.invoke(adapter, view, position) }
    }

    override fun convert(holder: BaseViewHolder, item: T) {
        holder.setText(R.id.tv_tag, item.title)
        holder.getView<View>(R.id.tv_tag).isSelected = item == selectedTab
    }
}

package jd

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.easytiles.ww.R

/** A strip of section tabs (years, months); owner is the tab shown as current. */
class SectionAdapter<T : TabItem> : BaseQuickAdapter<T, BaseViewHolder>(R.layout.g_item_tab) {
    var owner: T? = null

    override fun convert(holder: BaseViewHolder, item: T) {
        holder.setText(R.id.tv_tag, item.title)
        holder.getView<android.view.View>(R.id.tv_tag).isSelected = item == owner
    }
}

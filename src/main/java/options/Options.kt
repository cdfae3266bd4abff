/*
 * Models selectable options and shows icon options in a RecyclerView. OptionItem holds a value and
 * a selected flag, IconOptionItem adds an image URL, and OptionGroup bundles items under a
 * nullable title. BaseOptionAdapter owns the item list and replaces it only through setItems. On
 * each bind it calls the subclass's bind, then the optional onBindViewHolderExt hook.
 * OptionAdapter loads each icon, mirrors the item's selected flag onto the row view and passes
 * clicks on icon items to its listener.
 */
package options

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.zalrolix.easytiles.ww.R
import ig.ImageLoader
import recycler.OnItemClickListener
import viewholder.ViewHolderBase

/** A choice of an option list; [value] is what the form submits for it. */
open class OptionItem(var value: Any? = null) {
    var selected = false
}

class IconOptionItem(val url: String) : OptionItem()

class OptionGroup(val title: String?, val items: List<OptionItem>)

/** A list adapter over [items]; [onBindViewHolderExt] sizes or decorates each bound row. */
abstract class BaseOptionAdapter<VH : ViewHolderBase, T : Any> : RecyclerView.Adapter<VH>() {
    var items: List<T> = emptyList()
        private set
    var onBindViewHolderExt: ((VH, Int) -> Unit)? = null

    fun setItems(list: List<T>) {
        items = list
        // The whole list is replaced, so every row is rebound and no per-item change is reported.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        bind(holder, items[position], position)
        // The hook runs after bind, so it can change anything bind set on the row.
        onBindViewHolderExt?.invoke(holder, position)
    }

    abstract fun bind(holder: VH, item: T, position: Int)
}

/** Icon choices: each row shows its icon, framed while selected. */
class OptionAdapter : BaseOptionAdapter<ViewHolderBase, OptionItem>() {
    private var listener: OnItemClickListener<IconOptionItem>? = null

    fun setOnItemClickListener(l: OnItemClickListener<IconOptionItem>) {
        listener = l
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolderBase(LayoutInflater.from(parent.context).inflate(R.layout.md_item_icon_option, parent, false))

    override fun bind(holder: ViewHolderBase, item: OptionItem, position: Int) {
        val icon = holder.itemView.findViewById<ImageView>(R.id.iv_icon)
        if (item is IconOptionItem) ImageLoader.getInstance().display(icon, item.url)
        // The selected state is set on every bind because a recycled row still carries the
        // previous item's state.
        holder.itemView.isSelected = item.selected
        // The position is read when the click happens, so it reflects moves made since the bind;
        // plain OptionItems ignore clicks.
        holder.itemView.setOnClickListener { v: View -> (item as? IconOptionItem)?.let { listener?.onItemClick(v, holder.bindingAdapterPosition, it) } }
    }
}

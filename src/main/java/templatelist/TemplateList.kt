/*
 * Backs a template picker with two RecyclerView adapters that share one plain ViewHolder. One is a
 * category strip that tracks a single selected position; the other is a template list bound from
 * each template's name and thumbnail. Tapping a category redraws the old and new selected rows and
 * reports the position, and tapping a template reports that template. CategorySortComparator
 * orders categories by ascending sort value.
 */
package templatelist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrolix.easytiles.ww.R
import ig.ImageLoader
import templates.Template
import templates.TemplateCategory

/** Categories in the strip's order. */
class CategorySortComparator : Comparator<TemplateCategory> {
    /**
     * Equal sort values compare as 0, so a stable sort keeps their incoming order.
     */
    override fun compare(a: TemplateCategory, b: TemplateCategory) = a.sort.compareTo(b.sort)
}

class Holder(view: View) : RecyclerView.ViewHolder(view)

/** The category strip; the selected one is highlighted, a tap hands its position on. */
class CategoryAdapter(val context: Context, val items: List<TemplateCategory>, val onClick: (Int) -> Unit) : RecyclerView.Adapter<Holder>() {
    /**
     * Starting at 0 makes the first category show as selected before any tap.
     */
    var selectedPosition = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.md_item_template_category, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        (holder.itemView as TextView).text = items[position].name
        holder.itemView.isSelected = position == selectedPosition
        holder.itemView.setOnClickListener {
            // The position is read when the tap happens rather than captured at bind time, so it
            // stays correct after rows move.
            val pos = holder.bindingAdapterPosition
            // Example: with 0 selected, a tap on row 2 rebinds row 0 without the highlight and row
            // 2 with it, then calls onClick(2). Each rebind compares its position with
            // selectedPosition.
            notifyItemChanged(selectedPosition)
            selectedPosition = pos
            notifyItemChanged(pos)
            onClick(pos)
        }
    }
}

/** The templates: picture and name; a tap picks the template. */
class TemplateAdapter(val context: Context, val items: MutableList<Template>, val onClick: (Template) -> Unit) : RecyclerView.Adapter<Holder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.md_item_template, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val template = items[position]
        holder.itemView.findViewById<TextView>(R.id.tv_template_name).text = template.name
        // The thumbnail is set again on every bind, so a recycled view shows the new template's
        // image.
        ImageLoader.getInstance().display(holder.itemView.findViewById<ImageView>(R.id.iv_template), template.thumbnail)
        holder.itemView.setOnClickListener { onClick(template) }
    }
}

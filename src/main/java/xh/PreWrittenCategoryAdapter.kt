/*
 * Keeps the categories in items and binds each one to a padded TextView. Taps are reported through
 * listener. Callers change items or selectedOption directly and must notify the adapter themselves
 * before rows redraw.
 */
package xh

import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrolix.screens.mydeals.upsell.product.custommessage.prewritten.PreWrittenCategory
import com.zalrolix.screens.mydeals.upsell.product.custommessage.prewritten.PreWrittenTextOption
import device.DeviceUtils

/** The pre-written categories in a row; the selected option's category in bold. */
class PreWrittenCategoryAdapter : RecyclerView.Adapter<PreWrittenCategoryAdapter.Holder>() {
    val items = ArrayList<PreWrittenCategory>()
    var selectedOption: PreWrittenTextOption? = null
    var listener: ((PreWrittenCategory) -> Unit)? = null

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context).apply {
        /**
         * 12dp of padding on every side, converted to pixels.
         */
        val pad = DeviceUtils.dp2px(12f)
        setPadding(pad, pad, pad, pad)
    })

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val category = items[position]
        holder.text.text = category.sentimentCategory
        // Bold when the category's id equals the selected option's preWrittenCategoryId. Normal
        // otherwise, which also resets recycled rows.
        holder.text.setTypeface(null, if (category.id == selectedOption?.preWrittenCategoryId) Typeface.BOLD else Typeface.NORMAL)
        // The listener is read at tap time, so one set after binding still takes effect.
        holder.text.setOnClickListener { listener?.invoke(category) }
    }
}

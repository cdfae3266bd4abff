/*
 * Binds each message option to a padded TextView capped at 220dp wide and highlights the option
 * whose id matches selectedOption. Taps are passed to listener. The fields are plain, so callers
 * must notify the adapter after changing them.
 */
package xh

import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrolix.screens.mydeals.upsell.product.custommessage.prewritten.PreWrittenTextOption
import device.DeviceUtils

/** The messages of a pre-written category in a row; the selected one highlighted. */
class PreWrittenTextOptionAdapter : RecyclerView.Adapter<PreWrittenTextOptionAdapter.Holder>() {
    val items = ArrayList<PreWrittenTextOption>()
    var selectedOption: PreWrittenTextOption? = null
    var listener: ((PreWrittenTextOption) -> Unit)? = null

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context).apply {
        val pad = DeviceUtils.dp2px(12f)
        setPadding(pad, pad, pad, pad)
        /**
         * Longer messages wrap within the cap instead of widening the row.
         */
        maxWidth = DeviceUtils.dp2px(220f)
    })

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val option = items[position]
        holder.text.text = option.messageText
        // Setting transparent matters because holders are recycled: a row once highlighted would
        // otherwise keep its grey.
        holder.text.setBackgroundColor(if (option.id == selectedOption?.id) Color.LTGRAY else Color.TRANSPARENT)
        holder.text.setOnClickListener { listener?.invoke(option) }
    }
}

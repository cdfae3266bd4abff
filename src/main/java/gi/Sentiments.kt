/*
 * Shows caption sentiments as a list of single TextView rows. A tap reports the row's current
 * position and its item to the optional listener.
 */
package gi

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrolix.easytiles.ww.R

/** A ready-made caption sentiment. */
class SentimentItem(val text: String)

/** The sentiments, one a row; a tap hands the row's position and item on. */
class SentimentAdapter(private val context: Context) : RecyclerView.Adapter<SentimentAdapter.Holder>() {
    /**
     * A plain property: assigning a new list does not refresh the rows, so the adapter has to be
     * notified separately.
     */
    var items: List<SentimentItem> = emptyList()
    var listener: ((Int, SentimentItem) -> Unit)? = null

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    /**
     * The inflated layout's root must be a TextView, or the cast throws a ClassCastException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.md_item_sentiment, parent, false) as TextView)

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.text.text = items[position].text
        // The position is read when the tap happens rather than at bind time, so a row that has
        // moved since it was bound reports where it is now.
        holder.text.setOnClickListener { listener?.invoke(holder.bindingAdapterPosition, items[holder.bindingAdapterPosition]) }
    }
}

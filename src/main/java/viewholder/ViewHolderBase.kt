/*
 * A plain RecyclerView holder, open for subclassing.
 */
package viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class ViewHolderBase(view: View) : RecyclerView.ViewHolder(view)

package lg

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalrolix.easytiles.ww.R
import viewholder.ViewHolderBase

/** A series choice's row: its picture, name and price. */
class CategoryViewHolder(view: View) : ViewHolderBase(view) {
    val image: ImageView = view.findViewById(R.id.iv_image)
    val name: TextView = view.findViewById(R.id.tv_name)
    val price: TextView = view.findViewById(R.id.tv_price)
}

package yi

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.view.ISeeMeShadowImageView

/** A book preview page: the background, the page or cover picture over it (with its shadow), the crease on top. */
class ISeeMeViewHolder(view: View, val backImage: ImageView, val shadowImage: ISeeMeShadowImageView, val creaseImage: ImageView) : RecyclerView.ViewHolder(view)

/*
 * Reads the fragment's cartItems value on every call, so the count and rows follow its latest
 * value, or an empty list while that value is null. Each row is a 160dp square image,
 * center-cropped.
 */
package yi

import android.graphics.BitmapFactory
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.zalrolix.screens.mydeals.upsell.product.pcu.TilesPCUPreviewFragment
import device.DeviceUtils

/** The preview page's list: each cart photo as the tile it would become. */
class PreviewAdapter(private val fragment: TilesPCUPreviewFragment) : RecyclerView.Adapter<PreviewAdapter.Holder>() {
    class Holder(val image: ImageView) : RecyclerView.ViewHolder(image)

    private val items get() = fragment.cartItems.value ?: emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(ImageView(parent.context).apply {
        val size = DeviceUtils.dp2px(160f)
        layoutParams = RecyclerView.LayoutParams(size, size)
        scaleType = ImageView.ScaleType.CENTER_CROP
    })

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Decodes the item's whole local file at bind time. A null localPath, or a file that fails
        // to decode, leaves the image empty.
        holder.image.setImageBitmap(items[position].localPath?.let { BitmapFactory.decodeFile(it) })
        // Uses the photo's own name when the item has no photoName.
        holder.image.contentDescription = items[position].photoName ?: items[position].photo.name
    }
}

/*
 * Builds one square swatch per PageOverlay in a horizontal RecyclerView row. Binding paints each
 * swatch with its overlay's colour and wires its click to set that overlay as the shown page's
 * theme, then fire the layout view's own click. The theme is set first, so the layout is picked
 * with the theme already on its page.
 */
package com.zalrolix.calendar.workflow.pages.changelayout

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalrolix.calendar.view.CALPageView
import device.DeviceUtils
import overlay.PageOverlay

/** The themes a cover layout suggests, in a row under it: a tap gives the cover that theme and picks the layout. */
class CoverRowAdapter(val activity: Activity, val overlays: List<PageOverlay>, val layoutView: View, val pageView: CALPageView) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // A 40 dp square with a quarter of that as gap after it, e.g. 80 px gives a 20 px end
        // margin.
        val size = DeviceUtils.dipToPixels(activity, 40f)
        val view = View(activity)
        view.layoutParams = ViewGroup.MarginLayoutParams(size, size).apply { marginEnd = size / 4 }
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun getItemCount(): Int = overlays.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val overlay = overlays[position]
        // Only names starting with "#" are parsed as colours, e.g. "#FF0000" shows red; a name
        // like "blue" shows light gray.
        holder.itemView.setBackgroundColor(if (overlay.colorName.startsWith("#")) Color.parseColor(overlay.colorName) else Color.LTGRAY)
        holder.itemView.setOnClickListener {
            pageView.wdPage.setTheme(overlay)
            layoutView.performClick()
        }
    }
}

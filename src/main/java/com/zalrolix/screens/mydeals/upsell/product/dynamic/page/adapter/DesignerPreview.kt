/*
 * Shows a row of design previews, one DesignerPreviewItemView per PreviewBean, reusing child views
 * by position across calls to bindPreviews. Construction computes a shared item width into
 * PreviewSizing.itemWidth, which item views read for their own size, so it must happen before any
 * item view is created. Each bind renders a PCUView from a duplicate of the bean's DynamicItem and
 * reports taps through onItemClick with the item's index.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.adapter

import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.zalrolix.views.pcuview.PCUView
import device.DeviceUtils
import dynamicitem.DynamicItemManager
import dynamicitem.PcuViewGenerator
import dynamicitem.PreviewBean
import preview.PreviewSizing
import stringutils.fixNewLine
import templatemodel.FormModel

class DesignerPreview : LinearLayout {
    var datas: List<PreviewBean> = arrayListOf()
    val uiParam: FormModel.FormModelBuilder?

    var onItemClick: ((Int) -> Unit)? = null

    constructor(context: FragmentActivity, uiParam: FormModel.FormModelBuilder?) : super(context) {
        this.uiParam = uiParam
        init()
    }

    private fun init() {
        var screenWidth = DeviceUtils.getScreenWidth(context)
        // Takes the smaller of 110dp and a third of the screen width less 48dp; e.g. a 1080px
        // screen at 3x density gives min(330, (1080−144)/3 = 312) = 312px.
        PreviewSizing.itemWidth = DeviceUtils.dp2px(110f).coerceAtMost((screenWidth - DeviceUtils.dp2px(48f)) / 3)
    }

    fun bindPreviews(previewBeans: List<PreviewBean>) {
        this.datas = previewBeans

        // The child at the same index is cast and reused; if there is none, a new item view is
        // inserted at that index.
        previewBeans.forEachIndexed { index, previewBean ->
            val previewItemView = if (getChildAt(index) == null) {
                DesignerPreviewItemView(context, uiParam).also { addView(it, index) }
            } else {
                getChildAt(index) as DesignerPreviewItemView
            }
            previewItemView.binding.titleText.text = fixNewLine(previewBean.title)
            previewItemView.binding.itemBackground.isEnabled = !previewBean.disabled
            previewItemView.binding.titleText.setTextColor(previewItemView.colorStateList)
            val pcuContainer = previewItemView.binding.pcuContainer
            // The preview is rendered from a duplicate, so drawing works on a copy rather than the
            // managed item.
            val dynamicItem = DynamicItemManager.getInstance().getItem(previewBean.itemId).duplicate()
            val childView = pcuContainer.getChildAt(0)
            // Same item and layout as before: the existing preview is refreshed after layout
            if (childView != null && childView is PCUView &&
                previewBean.itemId == previewItemView.current.itemId &&
                previewBean.layoutId == previewItemView.current.layoutId
            ) {
                // Posted so the regenerated view can take the old view's width and height, which
                // exist only after layout.
                previewItemView.post {
                    pcuContainer.removeView(childView)
                    pcuContainer.addView(
                        PcuViewGenerator.generatePCUView(
                            pcuContainer.context, dynamicItem, previewBean.previewData,
                            childView.width, childView.height
                        )
                    )
                }
            } else {
                // A new or changed bean gets a square PCUView 20dp narrower than the item width.
                pcuContainer.removeAllViews()
                pcuContainer.addView(
                    PcuViewGenerator.generatePCUView(
                        pcuContainer.context,
                        dynamicItem,
                        previewBean.previewData,
                        PreviewSizing.itemWidth - DeviceUtils.dp2px(20f),
                        PreviewSizing.itemWidth - DeviceUtils.dp2px(20f)
                    )
                )
            }
            // Stored after the comparison above, so the next bind compares against this bean.
            previewItemView.current = previewBean
            // The lambda captures index, so the callback receives the bean's position in
            // previewBeans.
            previewItemView.setOnClickListener { onItemClick?.invoke(index) }
        }

    }

}

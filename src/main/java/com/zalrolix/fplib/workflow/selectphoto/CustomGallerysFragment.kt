/*
 * Adds a top bar above the photo gallery built by BaseGallerysFragment. init runs the base setup,
 * then initTop finds the gallery views and inserts the bar into their ConstraintLayout. It moves
 * the list below the bar and pushes the pager down by the bar's measured height. It also wires the
 * bar's back and done buttons.
 */
package com.zalrolix.fplib.workflow.selectphoto

import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import org.greenrobot.eventbus.EventBus
import com.zalrolix.easytiles.ww.R
import com.zalrolix.fplib.workflow.selectphoto.v2.BaseGallerysFragment
import events.SelectPhotoEvent

class CustomGallerysFragment : BaseGallerysFragment() {

    private fun initTop() {
        //查找定位源
        val rvGallery = view?.findViewById<RecyclerView>(R.id.rv_gallery_source) ?: return
        // If either gallery view is missing from the base layout, no bar is added.
        val vpGallery = view?.findViewById<ViewPager2>(R.id.vp_gallery) ?: return

        //修改布局
        val topBar = LayoutInflater.from(context).inflate(R.layout.fplib_selectphoto_top_bar, null)
        val vg = rvGallery.parent as ConstraintLayout
        // Zero width and height plus the start and end constraints make the bar as wide as the
        // parent. The ratio then sets its height: a 1080px-wide parent gives a 150px-tall bar.
        val layoutParams = ConstraintLayout.LayoutParams(0, 0)
        // 0 is ConstraintLayout's PARENT_ID, so the bar is pinned to the parent's top, start and
        // end.
        layoutParams.topToTop = 0
        layoutParams.startToStart = 0
        layoutParams.endToEnd = 0
        layoutParams.dimensionRatio = "1080:150"
        vg.addView(topBar, layoutParams)
        // The bar's height is known only after layout, so the pager margin is grown here. The
        // listener removes itself so the margin grows once, not on every layout pass.
        topBar.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val topBarAreaHeight = topBar.height
                val lp = vpGallery.layoutParams as ConstraintLayout.LayoutParams
                lp.topMargin += topBarAreaHeight
                vpGallery.layoutParams = lp
                topBar.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
        val rvLayoutParams = rvGallery.layoutParams as ConstraintLayout.LayoutParams
        // topToTop must be unset, or it would keep the list at the parent's top instead of below
        // the bar.
        rvLayoutParams.topToTop = ConstraintLayout.LayoutParams.UNSET
        rvLayoutParams.topToBottom = topBar.id
        rvGallery.layoutParams = rvLayoutParams

        //顶部行设置
        val vBack = topBar.findViewById<View>(R.id.cl_back)
        vBack?.setOnClickListener {
            activity?.onBackPressed()
        }
        val tvDone = topBar.findViewById<View>(R.id.tv_done)
        tvDone?.setOnClickListener {
            EventBus.getDefault().post(SelectPhotoEvent())
        }

    }

    override fun init() {
        super.init()
        initTop()
    }
}

package com.zalrolix.screens.changelayout

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChangeLayoutPreviewViewTest {
    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    private val bound = mutableListOf<Pair<Int, Boolean>>()

    private fun preview(): ChangeLayoutPreviewView<String, Holder> {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        return ChangeLayoutPreviewView<String, Holder>(activity).apply {
            setup(object : LayoutChangeHandler<Holder> {
                override fun onCreateViewHolder(parent: ViewGroup) = Holder(TextView(parent.context).apply {
                    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                })
            }, object : PreviewListener<Holder> {
                override fun onBindViewHolder(holder: Holder, position: Int, paged: Boolean) {
                    bound += position to paged
                    holder.text.text = data[position]
                }
            }) { 0 }
            activity.setContentView(this)
        }
    }

    @Test
    fun layoutsPageEndlesslyAndTheIndicatorFollowsTheShownPage() {
        val view = preview()
        view.setLayoutData(listOf("grid", "strip", "single"))
        view.currentPosition = 2
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(2, view.currentPosition)
        assertEquals("single", view.currentItem)
        assertEquals(2 to true, bound.first())
        assertEquals(View.VISIBLE, view.binding.pageIndicator.visibility)
        assertEquals(View.GONE, view.binding.emptyView.visibility)
    }

    @Test
    fun oneLayoutDoesNotRepeatAndNoLayoutShowsTheEmptyText() {
        val view = preview()
        view.setLayoutData(listOf("single"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, view.infinitySizeAdapter.itemCount)
        assertEquals(0 to false, bound.single())
        assertEquals(View.INVISIBLE, view.binding.pageIndicator.visibility)

        view.goneWhenSingle = true
        view.setLayoutData(emptyList())
        assertEquals(View.GONE, view.binding.pageIndicator.visibility)
        assertEquals(View.VISIBLE, view.binding.emptyView.visibility)
    }
}

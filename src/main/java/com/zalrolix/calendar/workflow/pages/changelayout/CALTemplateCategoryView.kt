/*
 * A horizontal strip of category labels that highlights one selected entry and reports taps. The
 * init block inflates the layout and gives its RecyclerView a horizontal layout manager and a
 * CategoryAdapter. The adapter reads categories through templateCategoryList on every bind. A tap
 * waits 50 ms, moves the selected flag to the tapped item, redraws every row and then calls
 * categoryListener.
 */
package com.zalrolix.calendar.workflow.pages.changelayout

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zalrolix.easytiles.ww.R

import gb.CalTemplateCategoryBinding
import gb.CalTemplateCategoryItemBinding

import catalog.CategoryInfo

class CALTemplateCategoryView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The selection lives in each item's selected flag, not in the view, so callers can preset it
     * before the first bind.
     */
    val categories = mutableListOf<CategoryInfo>()
    /**
     * Read-only view of the backing list. The adapter reads through it, so later changes to
     * categories appear on the next bind.
     */
    val templateCategoryList :List<CategoryInfo> get() = this.categories

    interface CategoryListener{
        fun onCategorySelected(category: CategoryInfo)
    }

    /**
     * When this is null, a tap still moves the highlight but nobody is told.
     */
    var categoryListener : CategoryListener? = null

    lateinit var binding: CalTemplateCategoryBinding

    inner class CategoryAdapter: RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>(){

        /**
         * attachToRoot is false because the RecyclerView adds the item view itself.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
            val itemBinding = CalTemplateCategoryItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return CategoryViewHolder(itemBinding)
        }

        override fun getItemCount(): Int {
            return templateCategoryList.size
        }

        /**
         * Each row is drawn from its category's selected flag: white text on the select
         * background, or the background3 colour on the plain background.
         */
        override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
            val category = templateCategoryList[position]
            holder.binding.apply {

                categoryText.text = category.name
                if (category.selected){
                    categoryText.setTextColor(Color.WHITE)
                    categoryText.setBackgroundResource(R.drawable.cal_template_category_bg_select)
                }else{
                    categoryText.setTextColor(resources.getColor(R.color.background3, null))
                    categoryText.setBackgroundResource(R.drawable.cal_template_category_bg)
                }

                // The click listener is set again on each bind, so it always holds the category
                // bound last to this holder.
                root.setOnClickListener {

                    // For example, with three categories, tapping the second one sets the flags to
                    // false, true, false.
                    it.postDelayed({
                        // The tapped category is the one selected; the listener shows its layouts.
                        categories.forEach { other -> other.selected = other === category }
                        // A full redraw is used because both the old and the new selected rows
                        // change.
                        notifyDataSetChanged()
                        categoryListener?.onCategorySelected(category)
                    }, 50)
                }
            }
        }

        inner class CategoryViewHolder(val binding: CalTemplateCategoryItemBinding): RecyclerView.ViewHolder(binding.root)
    }


    init {
        // attachToRoot is true, so the inflated layout becomes this FrameLayout's child.
        binding = CalTemplateCategoryBinding.inflate(LayoutInflater.from(context), this, true)

        binding.categoryList.apply {
            layoutManager = LinearLayoutManager(context).apply {
                orientation = RecyclerView.HORIZONTAL
            }
            val categoryAdapter = CategoryAdapter()
            adapter = categoryAdapter
        }

    }

}

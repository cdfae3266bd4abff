/*
 * Shows pre-written messages as two horizontal lists: categories and the options of one category,
 * plus an empty-state label. onCreate takes the categories from the arguments. onCreateView builds
 * both adapters and attaches the tap listeners, and onViewCreated then calls bindLists, which
 * needs those adapters. Tapping an option hands it to the EditMessageFragment behind menuListener,
 * asking first when edited text would be overwritten.
 */
package com.zalrolix.screens.mydeals.upsell.product.custommessage.prewritten

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zalrolix.easytiles.ww.R
import com.zalrolix.screens.mydeals.upsell.product.custommessage.CustomizerMenuView
import com.zalrolix.screens.mydeals.upsell.product.custommessage.EditMessageFragment

import xh.PreWrittenCategoryAdapter
import xh.PreWrittenTextOptionAdapter

class PreWrittenFragment : Fragment() {
    private var preWrittenCategories: ArrayList<PreWrittenCategory> = arrayListOf()
    private lateinit var categoryRecyclerView: RecyclerView
    private lateinit var textOptionRecyclerView: RecyclerView
    private lateinit var preWrittenCategoryAdapter: PreWrittenCategoryAdapter
    private lateinit var preWrittenTextOptionAdapter: PreWrittenTextOptionAdapter
    private lateinit var emptyTextView: TextView
    var selectedTextOption: PreWrittenTextOption? = null
    /**
     * textOptionListener casts this to EditMessageFragment.ClickListener; when it is null, option
     * taps are ignored.
     */
    var menuListener: CustomizerMenuView.CustomizerClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arg = arguments
        if (arg != null) {
            // Without this list, preWrittenCategories stays empty and only the empty label shows.
            val categories = arg.getParcelableArrayList<PreWrittenCategory>("preWrittenCategorys")
            if (categories != null) {
                preWrittenCategories = categories
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.md_fragment_prewritten, container, false)

        categoryRecyclerView = v.findViewById(R.id.categoryRecyclerView)
        categoryRecyclerView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        preWrittenCategoryAdapter = PreWrittenCategoryAdapter()
        categoryRecyclerView.adapter = preWrittenCategoryAdapter
        preWrittenCategoryAdapter.listener = categoryListener

        textOptionRecyclerView = v.findViewById(R.id.textOptionRecyclerView)
        textOptionRecyclerView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        preWrittenTextOptionAdapter = PreWrittenTextOptionAdapter()
        textOptionRecyclerView.adapter = preWrittenTextOptionAdapter
        preWrittenTextOptionAdapter.listener = textOptionListener

        emptyTextView = v.findViewById(R.id.emptyTextView)

        return v
    }

    /**
     * The tapped category's first message serves as the selection so the category row scrolls to
     * it; an empty category gives null and no scroll.
     */
    private val categoryListener: ((PreWrittenCategory) -> Unit) = {
        updateCategoryList(preWrittenCategories, it.messages?.getOrNull(0))
        updateTextOptionList(it.messages, selectedTextOption)
    }

    private val textOptionListener: ((PreWrittenTextOption) -> Unit) = { option ->
        val listener = menuListener
        if (listener != null) {
            val fragment = (listener as EditMessageFragment.ClickListener).fragment
            // Ask before replacing a message that differs from the chosen pre-written one
            val needsConfirm = if (fragment.preWrittenOption != null || !fragment.hasTextChanged()) {
                val current = fragment.preWrittenOption
                !(current == null || current.id == option.id
                        || TextUtils.equals(fragment.editText.text.toString(), current.messageText))
            } else {
                true
            }
            if (needsConfirm) {
                // The neutral button applies the option and the negative one only dismisses; the
                // dialog can't be cancelled otherwise.
                val dialog = AlertDialog.Builder(fragment.requireContext()).create()
                dialog.setTitle(R.string.txt_prewritten_replace_alert_title)
                dialog.setMessage(fragment.getString(R.string.txt_prewritten_replace_alert))
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, fragment.getString(R.string.txt_prewritten_replace_alert_ok),
                        { _, _ -> fragment.applyPreWrittenOption(option) })
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, fragment.getString(R.string.TXT_NO), { d, _ -> d.dismiss() })
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)
                dialog.setOnShowListener { fragment.tintDialogButtons(dialog) }
                dialog.show()
            } else {
                // Tapping the option already applied does nothing.
                val current = fragment.preWrittenOption
                if (current == null || current.id != option.id) {
                    fragment.applyPreWrittenOption(option)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindLists()
    }

    fun bindLists() {
        if (preWrittenCategories.isNotEmpty()) {
            // Falls back to the first category's first message only to choose the category.
            // Options still get selectedTextOption, so with none set no option matches and that
            // row starts at 0.
            var selectedTextOp: PreWrittenTextOption? = selectedTextOption ?: preWrittenCategories[0].messages?.getOrNull(0)
            val preWrittenCategory: PreWrittenCategory?
            val comeCategory = preWrittenCategories.find {
                selectedTextOp?.preWrittenCategoryId == it.id
            }
            preWrittenCategory = comeCategory
            val category = preWrittenCategory
            updateCategoryList(preWrittenCategories, selectedTextOp)
            updateTextOptionList(category?.messages, selectedTextOption)
        } else {
            updateEmptyView(preWrittenCategories)
        }
    }

    fun <E> updateEmptyView(list: List<E>?) {
        emptyTextView.visibility = if (list == null || list.isEmpty()) View.VISIBLE else View.GONE
    }

    fun updateCategoryList(temp: List<PreWrittenCategory>, selectedTextOption: PreWrittenTextOption?) {
        val categoryAdapter = preWrittenCategoryAdapter
        categoryAdapter.selectedOption = selectedTextOption
        with(categoryAdapter) {
            items.clear()
            items.addAll(temp)
            notifyDataSetChanged()
        }
        // A null selection never matches an id, so nothing scrolls.
        val selectedCategoryIndex = temp.indexOfFirst { it.id == selectedTextOption?.preWrittenCategoryId }
        if (selectedCategoryIndex > -1) {
            scrollToItem(categoryRecyclerView, selectedCategoryIndex)
        }
    }

    fun updateTextOptionList(temp: List<PreWrittenTextOption>?, selectedTextOption: PreWrittenTextOption?) {
        val optionAdapter = preWrittenTextOptionAdapter
        optionAdapter.selectedOption = selectedTextOption
        with(optionAdapter) {
            items.clear()
            items.addAll(temp ?: emptyList())
            notifyDataSetChanged()
        }
        // A null list counts as not found.
        val indexOfOption = temp?.indexOfFirst { it.id == selectedTextOption?.id } ?: -1
        if (indexOfOption > -1) {
            scrollToItem(textOptionRecyclerView, indexOfOption)
        } else if (temp != null && temp.isNotEmpty()) {
            textOptionRecyclerView.scrollToPosition(0)
        }
        updateEmptyView(temp)
    }

    companion object {

        // Scrolls so that the item at the given position sits in the horizontal middle
        fun scrollToItem(view: RecyclerView, i: Int) {
            val layoutManager = view.layoutManager as LinearLayoutManager? ?: return
            val view1: View? = layoutManager.findViewByPosition(i)
                    ?: layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition())
            // Example: extent 1080 and item width 300 give an offset of 390, which centres the
            // item. The first visible item's width stands in when i is not laid out, and 0 is used
            // when no item can be found.
            var offset = (view.computeHorizontalScrollExtent() - (view1?.width
                    ?: 0)) / 2
            // Int.MIN_VALUE is LinearLayoutManager's invalid offset, so an item wider than the
            // extent is scrolled to without one.
            if (offset < 0) offset = Int.MIN_VALUE
            layoutManager.scrollToPositionWithOffset(i, offset)
        }
    }
}

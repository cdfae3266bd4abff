package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.formview.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import ii.FormModel
import options.IconOptionItem
import options.OptionAdapter
import options.OptionGroup
import options.OptionItem
import recycler.OnItemClickListener

/**
 * A form widget that shows a scrollable list of icon options. The `url` of `params.json` is a
 * template in which `{name}` is replaced with each option's `name` to build the item's icon URL.
 */
class IconScrollOptions(contex: Context, attrs: AttributeSet?) : BaseFormWidget(contex, attrs, 0) {

    lateinit var scrollableOptions: OptionGroup
    var optionView: ScrollableOptionView
    val adapter = OptionAdapter()

    init {
        optionView = ScrollableOptionView(contex, null)
        addView(optionView)
    }

    var select: String? = null

    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * A hidden or optional widget is always valid.
     */
    override fun isValid(): Boolean {
        // required and the option is not selected
        return !(show && params.required && TextUtils.isEmpty(select))
    }

    override val formValue: Any?
        get() = select

    override fun setEnable(z: Boolean) {
        super.setEnable(z)
        // clear the selection while the widget is hidden
        if (!show) {
            // A hidden widget then reports a null value, so getFormData leaves its key out.
            select = null
            if (optionView.selectedPosition >= 0) {
                optionView.data.items.getOrNull(optionView.selectedPosition)
                    ?.apply {
                        selected = false
                        optionView.adapter.notifyItemChanged(optionView.selectedPosition)
                    }
            }
        }
    }

    override fun setViewParams(params: FormModel.FormParams) {
        super.setViewParams(params)
        formKey = params.formKey

        val array = params.json.optJSONArray("list")
        val items = mutableListOf<OptionItem>()
        if (array != null) {
            for (index in 0 until array.length()) {
                val option = array.optJSONObject(index)
                val key = "name"
                // For example, url "icons/{name}.png" and name "star" give "icons/star.png".
                val url = params.json.optString("url").replace("{$key}", option.optString(key))
                items.add(IconOptionItem(url).also { it.value = option.optString("name") })
            }
        }
        scrollableOptions = OptionGroup(params.title, items)
        optionView.setRecyclerViewAdapter(adapter)
        // Each call replaces the previous click listener.
        adapter.setOnItemClickListener(object : OnItemClickListener<IconOptionItem>(0) {
            override fun onItemClick(view: View, position: Int, item: IconOptionItem) {
                optionView.onItemSelected(view, position, item)
                select = item.value as String?
                contentChangeListener?.invoke(formValue, this@IconScrollOptions)
            }
        })
        optionView.bindData(scrollableOptions)
        // A matching selectedValue overrides defaultSelectIndex, and the last match wins.
        var selectIndex = params.defaultSelectIndex
        scrollableOptions.items.forEachIndexed { index, option ->
            if (option.value == params.selectedValue) {
                selectIndex = index
            }
        }
        // A negative index means no preselection. The post defers marking the view until after
        // this setup, while select takes the preselected value at once.
        if (selectIndex >= 0) {
            select = scrollableOptions.items.getOrNull(selectIndex)?.value as String?
            post {
                optionView.data.items.getOrNull(selectIndex)?.let { optionView.onItemSelected(this, selectIndex, it) }
            }
        }
    }
}

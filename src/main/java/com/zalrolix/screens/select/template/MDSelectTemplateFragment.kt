/*
 * Shows a horizontal strip of template categories above a vertical list of templates, and stores
 * the id of the tapped template in the activity-scoped DesignerViewModel. onCreateView builds both
 * lists and starts with the first category's templates, or with every template when there are no
 * categories. A category tap calls selectCategory, which refills the template adapter's items in
 * place. The companion helpers read TemplateManager and order templates by sortOrder. Whenever the
 * fragment becomes visible again, onHiddenChanged moves the scroll position and the category
 * selection back to the first entry and reloads that category.
 */
package com.zalrolix.screens.select.template

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalrolix.screens.MDBaseTemplateFragment
import designer.DesignerViewModel
import templates.CategoryManager
import templates.Template
import templates.TemplateCategory
import templatelist.CategoryAdapter
import templatelist.CategorySortComparator
import templatelist.TemplateAdapter
import databinding.MDSelectTemplateBinding
import device.DeviceUtils
import color.ColorParser
import templates.TemplateManager

class MDSelectTemplateFragment : MDBaseTemplateFragment() {
    private val sharedViewModel: DesignerViewModel by activityViewModels()
    lateinit var binding: MDSelectTemplateBinding
    lateinit var categoryList: List<TemplateCategory>
    private lateinit var viewModel: DesignerViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val parent = requireActivity()
        // Fetched from the host activity's provider, so a template id written here is visible to
        // the activity and to other fragments that use the same activity's model.
        viewModel = ViewModelProvider(parent).get(DesignerViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = MDSelectTemplateBinding.inflate(inflater)

        val form = TemplateManager.getInstance().getFormModel("designer")
        // Designer background color from the form model
        form?.styles?.get("designer_background_color")?.let { binding.root.setBackgroundColor(ColorParser.colorWithHexString(it.value)) }
        // Categories are the values of categorySort ordered by CategorySortComparator; a
        // category's position in this list is the index that the category adapter's callback hands
        // to selectCategory.
        val categories = CategoryManager.getInstance().categorySort.values.toList().sortedWith(CategorySortComparator())
        categoryList = categories

        // With no categories the strip is hidden, and the template list below falls back to every
        // template.
        if (categoryList.isEmpty()) {
            binding.categoryRecycler.visibility = View.GONE
        } else {
            val width = DeviceUtils.getScreenSize(requireContext()).width
            binding.categoryRecycler.layoutManager =
                LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            binding.categoryRecycler.adapter =
                CategoryAdapter(requireContext(), categoryList) { selectCategory(it) }
        }

        binding.templateRecycler.layoutManager = LinearLayoutManager(requireContext())

        val templates = if (categoryList.isEmpty()) {
            getAllTemplatesSorted()
        } else {
            filterTemplatesByCategory(categoryList.first().id)
        }

        binding.templateRecycler.adapter =
            TemplateAdapter(requireContext(),
                templates.toMutableList()) { viewModel.selectedTemplateId.value = it.id }

        return binding.root
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        if (!hidden) {
            binding.templateRecycler.adapter?.notifyDataSetChanged()
            binding.templateRecycler.scrollToPosition(0)

            (binding.categoryRecycler.adapter as? CategoryAdapter)?.apply {
                val prev = selectedPosition
                selectedPosition = 0
                notifyItemChanged(0)
                notifyItemChanged(prev)
            }

            // When the category list is empty this returns at once, leaving the full template list
            // on screen.
            selectCategory(0)
        }
    }

    fun selectCategory(categoryIdx: Int) {
        // Indices past the end are ignored; for example, index 0 is ignored when there are no
        // categories.
        if (categoryIdx >= categoryList.size) return
        val category = categoryList[categoryIdx]

        (binding.templateRecycler.adapter as TemplateAdapter).apply {
            val newList = filterTemplatesByCategory(category.id)
            this.items.clear()
            this.items.addAll(newList)
            notifyDataSetChanged()
        }
    }

    companion object {
        /**
         * sortedBy is stable, so templates that share a sortOrder keep the map's iteration order.
         */
        fun getAllTemplatesSorted(): List<Template> {
            val combined = TemplateManager.getInstance().templates.mapTo(mutableListOf()) { it.value }
            return combined.sortedBy { it.sortOrder }
        }
        /**
         * Keeps the order from getAllTemplatesSorted and matches the id against each template's
         * categories, so a template listed under several categories appears under each of them.
         */
        fun filterTemplatesByCategory(category: String): ArrayList<Template> {
            val newList = arrayListOf<Template>()
            getAllTemplatesSorted().forEach {
                val categories = it.categories
                if (categories.contains(category)) {
                    newList.add(it)
                }
            }
            return newList
        }
    }

    override fun release() {}
}

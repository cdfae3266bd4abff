/*
 * Abstract FrameLayout base for dynamic form fields. setViewParams stores the params model and
 * copies its key and required flag, while subclasses supply formValue and isValid. The two
 * listener slots are left for subclasses and owners to invoke. dependents resolves the declared
 * dependent keys against sibling widgets in a FormContainerView parent, so setViewParams must run
 * first.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.formview.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.children
import ii.FormModel

abstract class BaseFormWidget: FrameLayout {

    /**
     * Assigned only in setViewParams, so reading dependents before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var params: FormModel.FormParams

    var required = false

    var show = false

    var contentChangeListener: ((formView: Any?, viewWidget: BaseFormWidget) -> Unit)? = null

    var contentDebounceChangeListener: ((formView: Any?, viewWidget: BaseFormWidget) -> Unit)? = null

    var formKey: String = ""

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {}

    val dependents: List<BaseFormWidget>
        get() {
            val list = mutableListOf<BaseFormWidget>()
            // Yields an empty list when no dependents are declared or the parent is not a
            // FormContainerView. A key with no matching sibling is skipped, and the first sibling
            // with that formKey wins.
            if (params.dependents.isNotEmpty() && parent is FormContainerView) {
                val container = parent as FormContainerView
                for (dependent in params.dependents) {
                    val target = container.children.find { item ->
                        item is BaseFormWidget && item.formKey == dependent.formKey
                    }
                    if (target != null) {
                        list.add((target as BaseFormWidget))
                    }
                }
            }

            return list
        }

    abstract val formValue: Any?

    open fun setEnable(isEnable: Boolean) {
        show = isEnable
        // When show is false the widget is GONE, so it takes no layout space.
        visibility = when (show) {
            true -> {
                View.VISIBLE
            }

            false -> {
                View.GONE
            }
        }
    }

    abstract fun isValid(): Boolean

    open fun setViewParams(params: FormModel.FormParams) {
        this.params = params
        this.formKey = params.formKey
        this.required = params.required
    }
}

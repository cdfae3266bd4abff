package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.formview.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.view.children

/**
 * Lays out form widgets and works across every direct child that is a BaseFormWidget; other
 * children are skipped.
 */
class FormContainerView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attr, defStyleAttr) {

    /**
     * Calculates and updates the enabled state of form widgets based on dependencies between them.
     *
     * The relevant widgets are retrieved along with their dependents. For each dependent,
     * the enabled state is determined by specific conditions set in the form modeling.
     * The state of all dependents is then applied to the parent widget.
     */
    fun updateEnableStates() {
        children.filter { it is BaseFormWidget }.forEach {
            it as BaseFormWidget
            // all() is true on an empty list, so a widget with no dependents is enabled; a
            // dependent missing from params.dependents disables it.
            it.dependents.all { widget ->
                val child = it.params.dependents.firstOrNull { w -> w.formKey == widget.formKey }
                if (child == null) false else {
                    // With enableValues, the dependent's value must equal one entry; without them,
                    // any non-empty value enables.
                    if (child.enableValues.isNotEmpty()) {
                        child.enableValues.contains(
                            widget.formValue
                        )
                    } else !widget.formValue?.toString().isNullOrEmpty()
                }
            }.also { result -> it.setEnable(result) }
        }
    }

    /**
     * Determines if all form widget inputs in the container are valid.
     *
     * This function iterates through all child views that are instances of `BaseFormWidget`
     * and checks their validity by invoking their `isValid` method. If any of the widgets
     * are invalid, the function will return `false`.
     *
     * @return `true` if all the form widgets are valid, `false` otherwise.
     */
    fun areAllValid(): Boolean {
        children.filter { it is BaseFormWidget }.forEach {
            // Stops at the first invalid widget.
            if ((it as BaseFormWidget).isValid().not()) return false
        }
        return true
    }

    fun getAllAffectPriceWidgetValidKeys(): List<String> {
        return children
            .filter { it is BaseFormWidget && it.params.affectsPrice && (it.formValue as? String)?.isNotEmpty() == true }
            .map { (it as BaseFormWidget).formKey }
            .toList()
    }

    @Suppress("UNCHECKED_CAST")
    fun getFormData(): Map<String, Any> {
        return children
            .filter { it is BaseFormWidget }
            .associate {
                it as BaseFormWidget
                it.formKey to it.formValue
            }
            .filter { entry -> entry.value != null } as Map<String, Any>
    }

    fun setContentChangeListener(listener: ((Any?, BaseFormWidget) -> Unit)?) {
        children.filter { it is BaseFormWidget }.forEach {
            (it as BaseFormWidget).contentChangeListener = listener
        }
    }

    fun setContentDebounceChangeListener(listener: ((Any?, BaseFormWidget) -> Unit)?) {
        children.filter { it is BaseFormWidget }.forEach {
            (it as BaseFormWidget).contentDebounceChangeListener = listener
        }
    }
}

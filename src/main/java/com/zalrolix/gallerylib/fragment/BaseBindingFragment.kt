/*
 * Inflates the fragment's view through a ViewBinding and keeps that binding for later view
 * creations. onCreateView first asks the subclass's getViewBinding. Only when that returns null
 * does it walk the class hierarchy from the runtime class up toward BaseBindingFragment, calling
 * the static inflate(LayoutInflater, ViewGroup, Boolean) of each generic type argument. The
 * binding it finds is stored in _binding, exposed through viewBinding, and its root becomes the
 * fragment's view.
 */
package com.zalrolix.gallerylib.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import java.lang.reflect.ParameterizedType

/**
 * so that subclass don't have to implement [onCreateView]
 * abstract method [getViewBinding] should return the actual [ViewBinding] like [FragmentXxxxBinding.inflate];
 * when it returns null, the binding is created by reflection from the generic type argument
 */
abstract class BaseBindingFragment<VB : ViewBinding> : BaseFragment() {

    /**
     * Set on the first onCreateView that yields a binding and never cleared in this class, so
     * later view creations return the same root.
     */
    private var _binding: VB? = null
    open val viewBinding: VB?
        get() = _binding

    abstract fun getViewBinding(layoutInflater: LayoutInflater, container: ViewGroup?): VB?

    private fun _getViewBinding(layoutInflater: LayoutInflater, container: ViewGroup?): VB? {
        var viewBinding: VB? = null

        var clazz: Class<*>? = this.javaClass
        while (clazz != BaseBindingFragment::class.java) {
            val genericSuperclass = clazz!!.genericSuperclass

            if (genericSuperclass is ParameterizedType) {
                val parameterizedType = genericSuperclass
                parameterizedType@ for (type in parameterizedType.actualTypeArguments) {
                    try {
                        // A type argument that is not a plain Class, or has no matching inflate,
                        // throws and is skipped by the catch below; for Foo :
                        // BaseBindingFragment<FooBinding>(), FooBinding.inflate(inflater,
                        // container, false) is called.
                        val bindingClass = type as Class<*>
                        val method = bindingClass.getMethod(
                            "inflate",
                            LayoutInflater::class.java,
                            ViewGroup::class.java,
                            Boolean::class.java
                        )
                        @Suppress("UNCHECKED_CAST")
                        viewBinding = method.invoke(null, layoutInflater, container, false) as VB
                    } catch (invocationTargetException: Exception) {
                        continue@parameterizedType
                    }
                    if (viewBinding != null) {
                        break
                    }
                }
            }
            // A binding found on a nearer subclass wins over type arguments further up the
            // hierarchy.
            if (viewBinding != null) break
            clazz = clazz!!.superclass
        }
        return viewBinding
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (_binding == null) {
            _binding = getViewBinding(inflater, container) ?: _getViewBinding(inflater, container)
        }
        // Null when neither source produced a binding.
        return _binding?.root
    }
}

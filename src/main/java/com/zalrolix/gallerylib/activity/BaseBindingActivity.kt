/*
 * Inflates a ViewBinding in onCreate and makes its root the content view. It first asks the
 * subclass's createBinding. If that returns null, it walks up the class hierarchy by reflection
 * and calls the static inflate(LayoutInflater) on the binding class given as a type argument. The
 * result is kept in binding.
 */
package com.zalrolix.gallerylib.activity

import android.os.Bundle
import android.view.LayoutInflater
import androidx.viewbinding.ViewBinding
import java.lang.reflect.ParameterizedType

abstract class BaseBindingActivity<VB : ViewBinding> : BaseActivity() {
    var binding: VB? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var binding: ViewBinding? = createBinding(layoutInflater)
        if (binding == null) {
            // Fall back to the static inflate(LayoutInflater) of the binding class given as type argument
            val inflater = layoutInflater
            var c: Class<*> = javaClass
            // Starting at the concrete class, each genericSuperclass is checked. For class Main :
            // BaseBindingActivity<MainBinding>, the first pass finds MainBinding. The walk stops
            // at BaseBindingActivity itself.
            while (c != BaseBindingActivity::class.java) {
                val t = c.genericSuperclass
                if (t is ParameterizedType) {
                    for (a in t.actualTypeArguments) {
                        // A type argument that is not a Class, or has no usable inflate, throws,
                        // and the catch turns that into null so the next argument is tried.
                        val view: ViewBinding? = try {
                            (a as Class<*>).getMethod("inflate", LayoutInflater::class.java)
                                .invoke(null, inflater) as ViewBinding
                        } catch (e: Exception) {
                            null
                        }
                        if (view != null) {
                            binding = view
                            break
                        }
                    }
                }
                // Leaves the hierarchy walk as soon as the inner loop has found a binding.
                if (binding != null) {
                    break
                }
                c = c.superclass
            }
        }
        this.binding = binding as VB?
        setContentView(binding?.root)
    }

    abstract fun createBinding(inflater: LayoutInflater): VB?
}

package lib

import android.content.Context
import com.alnoro.jallator.AppContext

/** The photo library's hold on the app. */
class FPLib private constructor() {
    val context: Context get() = AppContext.getApplication()

    companion object {
        private val instance = FPLib()

        @JvmStatic
        fun getInstance() = instance
    }
}

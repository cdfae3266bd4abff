package selection

import com.zalrolix.common.MDCart

/** Remembers the cart item of the photo a confirmed layout change ended with. */
class SelectionManager private constructor() {
    var last: MDCart.MDCartItem? = null
        private set

    fun setLastItem(item: MDCart.MDCartItem) {
        last = item
    }

    fun clearLastItem() {
        last = null
    }

    companion object {
        private val instance = SelectionManager()

        @JvmStatic
        fun getInstance() = instance
    }
}

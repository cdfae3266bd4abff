package checkout

/** Where a checkout was entered from, and the flows that lead to it. */
object CheckoutNavigation {
    const val POST_PCU_BEFORE_CHECKOUT = "post_pcu_before_checkout"

    /** Whether the checkout is entered from the drawer: when the user is signed in. */
    @JvmStatic
    fun isFromDrawer(user: String?) = user != null
}

/** The post-checkout offer being taken: its id and the flow it belongs to. */
class PcuCheckoutState private constructor() {
    var pcuId: String? = null
    var flow: String? = null

    fun currentFlow() = flow

    companion object {
        private val instance = PcuCheckoutState()

        @JvmStatic
        fun getInstance() = instance
    }
}

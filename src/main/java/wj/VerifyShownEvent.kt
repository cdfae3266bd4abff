package wj

/** Analytics event: the address correction page was shown. */
class VerifyShownEvent {
    override fun toString() = "VerifyShownEvent"
}

package wj

/** Analytics event: the user sent a corrected address. */
data class AddressEditedEvent(val address1: String?, val address2: String?)

package za

/** True for a non-empty string, which [block] then receives. */
fun String?.notNullOrEmpty(block: ((String) -> Unit)? = null): Boolean {
    if (this.isNullOrEmpty()) return false
    block?.invoke(this)
    return true
}

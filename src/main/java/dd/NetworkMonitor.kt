package dd

/** The answer to a "no network" prompt: go on anyway, or leave it. */
interface NetworkMonitor {
    fun onContinue()
    fun onDismiss()
}

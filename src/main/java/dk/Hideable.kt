package dk

/** A control that can take itself off the screen. */
interface Hideable {
    fun hide()
}

package ya

object ImageFormat {
    /** Whether the address names a PNG picture. */
    @JvmStatic
    fun isPNG(url: String?) = url?.substringBefore('?')?.lowercase()?.endsWith(".png") == true
}

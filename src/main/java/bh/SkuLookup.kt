package bh

/** Looks up what a SKU is printed as. */
object SkuLookup {
    /** A SKU with its print size in pixels. */
    class SkuInfo(val key: String, val width: Int, val height: Int)
}

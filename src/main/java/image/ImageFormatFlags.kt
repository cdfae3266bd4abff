package image

/** Photo formats the picker turns away: PNG and WebP are offered unless these are set. */
object ImageFormatFlags {
    @JvmStatic
    var disablePng = false

    @JvmStatic
    var disableWebp = false
}

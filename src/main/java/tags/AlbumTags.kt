package tags

/** Tags of the form "year/month" (month 0-11) or "year"; parts that are missing read as null. */
object AlbumTags {
    @JvmStatic
    fun getYearFromTag(tag: String?): Int? = tag?.substringBefore('/')?.toIntOrNull()

    @JvmStatic
    fun getMonthFromTag(tag: String?): Int? = tag?.takeIf { '/' in it }?.substringAfter('/')?.toIntOrNull()
}

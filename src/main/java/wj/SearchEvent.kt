package wj

/** A photo search: its keyword and where it was typed (5: the Google Photos main page). */
data class SearchEvent(val keyword: String, val from: Int)

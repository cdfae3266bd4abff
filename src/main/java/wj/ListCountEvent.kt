package wj

/** Analytics event: a list of facilities was shown, with its length. */
data class ListCountEvent(val count: Double)

package jd

/** A tab of a gallery tab strip. */
interface TabItem {
    val title: String
}

data class YearItem(val year: Int) : TabItem {
    override val title get() = "$year"
}

data class MonthItem(val year: Int, val month: Int) : TabItem {
    override val title: String get() = vd.MonthFormatter.monthToString(month)
}

/*
 * Tab types titled by text. Data classes compare by value, so equal year or month tabs count as
 * the same tab.
 */
package jd

/** A tab of a gallery tab strip. */
interface TabItem {
    val title: String
}

data class YearItem(val year: Int, val label: String = "$year") : TabItem {
    override val title get() = label
}

data class MonthItem(val year: Int, val month: Int, val monthName: String = vd.MonthFormatter.monthToString(month)) : TabItem {
    override val title: String get() = monthName
}

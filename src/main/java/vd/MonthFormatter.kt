package vd

import java.text.DateFormatSymbols

/** Month names in the default locale; months count from 0. */
object MonthFormatter {
    @JvmStatic
    fun monthToString(month: Int): String = DateFormatSymbols.getInstance().months.getOrElse(month) { "" }
}

package albumtag

import com.zalrolix.gallerylib.googlephoto.bean.ContentCategory
import java.util.Calendar

// The tags of the Google Photos album rows: "2021" a year, "2021/6" a month (counting from 0, as
// Calendar does), a category's name.

fun String?.getYearFromTag(): Int? = this?.substringBefore("/")?.toIntOrNull()

fun String?.getMonthFromTag(): Int? = this?.takeIf { it.contains("/") }?.substringAfter("/")?.toIntOrNull()

fun String?.getContentCategory(): ContentCategory? = ContentCategory.values().firstOrNull { it.name == this }

fun Long.getYearFromTimestamp(): Int = Calendar.getInstance().apply { timeInMillis = this@getYearFromTimestamp }.get(Calendar.YEAR)

/** The month, counting from 0, of a time in milliseconds. */
fun getMonthFromTimestamp(time: Long): Int = Calendar.getInstance().apply { timeInMillis = time }.get(Calendar.MONTH)

/** The month's name; months count from 0. */
fun Int.monthToString(): String = vd.MonthFormatter.monthToString(this)

package dates

import java.text.SimpleDateFormat
import java.util.Locale

/** The date format events and holidays travel in (yyyy-MM-dd). */
object DateFormats {
    @JvmField
    val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)
}

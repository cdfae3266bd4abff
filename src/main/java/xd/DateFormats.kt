package xd

import java.text.SimpleDateFormat
import java.util.Locale

/** Date formats of the cloud sources' answers. */
object DateFormats {
    /** Graph API times, such as 2021-03-04T05:06:07+0000 (Facebook and Instagram). */
    val facebookDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
}

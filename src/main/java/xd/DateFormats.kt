package xd

import java.text.SimpleDateFormat
import java.util.Locale

/** Date formats of the cloud sources' answers. */
object DateFormats {
    /** Graph API times, such as 2021-03-04T05:06:07+0000 (Facebook and Instagram). */
    val facebookDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)

    /** The app's own photo dates: 2021:03:04 05:06:07 (EXIF), 2021-03-04T05:06:07, 2021-03-04 05:06:07. */
    val plainFormat = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault())
    val isoFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
    val dashedFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
}

package format

import java.net.URLDecoder

/** A name the server sends encoded (spaces as %20 or +), as a title. */
object FileNameFormatter {
    fun format(name: String): String = try {
        URLDecoder.decode(name, "UTF-8")
    } catch (e: Exception) {
        name
    }
}

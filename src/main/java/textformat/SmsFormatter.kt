package textformat

/**
 * Phone number patterns by key. In a pattern '#' takes a digit, '*' a capital letter, '?' either,
 * '$' and '@' a run of input; any other character is written as it stands. A list may end with
 * "&": text that fits no pattern before it stays as typed.
 */
class SmsFormatter {
    val formatMap: Map<String, List<String>> = mapOf("smsFormatUS" to listOf("(###) ###-####"))

    fun isFormatChar(c: Char, key: String): Boolean = c in FORMAT_CHARS

    /** The number as the server takes it: its digits, with a leading '+' when one was typed. */
    fun processBackend(text: String, key: String): String =
        text.trim().let { (if (it.startsWith("+")) "+" else "") + it.filter { c -> c in '0'..'9' } }

    fun getMaxLength(key: String): Int = formatMap[key]?.maxOfOrNull { it.length } ?: 0

    private companion object {
        const val FORMAT_CHARS = "#*?$@&"
    }
}

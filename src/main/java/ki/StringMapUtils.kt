package ki

object StringMapUtils {
    /** The map read backwards: each value to its key. */
    @JvmStatic
    fun revertStringMap(map: Map<String, String>): Map<String, String> = map.entries.associate { it.value to it.key }
}

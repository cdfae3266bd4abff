/*
 * Typed getters read the map with safe casts and fall back to a default, and the map round-trips
 * through Java serialization in toByteArray and fromByteArray.
 */
package nj

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/** A task's input, output or progress: named plain values, kept in the task database as bytes. */
class Data(val values: Map<String, Any?>) {

    fun getString(key: String): String? = values[key] as? String

    fun getBoolean(key: String): Boolean = values[key] as? Boolean ?: false

    /**
     * as? Int does no conversion, so a Long 5L stored under key yields defaultValue, not 5.
     */
    fun getInt(key: String, defaultValue: Int): Int = values[key] as? Int ?: defaultValue

    fun getFloat(key: String, defaultValue: Float): Float = values[key] as? Float ?: defaultValue

    override fun equals(other: Any?): Boolean = other is Data && other.values == values

    override fun hashCode(): Int = values.hashCode()

    fun toByteArray(): ByteArray {
        val bytes = ByteArrayOutputStream()
        // Copying into a HashMap hands writeObject a serializable map; each value must be
        // serializable too, or writeObject throws NotSerializableException.
        ObjectOutputStream(bytes).use { it.writeObject(HashMap(values)) }
        return bytes.toByteArray()
    }

    class Builder {
        private val values = HashMap<String, Any?>()

        fun put(value: Any?, key: String): Builder = apply { values[key] = value }

        /**
         * The copy keeps later puts on this builder out of any Data already built.
         */
        fun build(): Data = Data(HashMap(values))
    }

    companion object {
        @JvmField
        val EMPTY = Data(emptyMap())

        /**
         * A byte stream holding something other than a map fails this cast with
         * ClassCastException.
         */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun fromByteArray(bytes: ByteArray): Data =
            ObjectInputStream(ByteArrayInputStream(bytes)).use { Data(it.readObject() as Map<String, Any?>) }
    }
}

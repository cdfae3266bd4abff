package di

import org.json.JSONObject

object JsonUtils {
    /** The object under [key] as a string map; null when there is none. */
    @JvmStatic
    fun optStringMap(json: JSONObject, key: String): Map<String, String>? =
        json.optJSONObject(key)?.let { m -> m.keys().asSequence().associateWith { m.optString(it) } }
}

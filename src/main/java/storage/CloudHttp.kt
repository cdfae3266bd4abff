package storage

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.OkHttpClient
import okhttp3.Request

/** GETs JSON from a photo cloud with the source's token; null when not signed in or on failure. */
object CloudHttp {
    private val client by lazy { OkHttpClient() }

    /** Reads the clouds' answers; fields holding a Throwable (a bean's own error) are not read. */
    val gson: Gson = GsonBuilder().setExclusionStrategies(object : ExclusionStrategy {
        override fun shouldSkipField(f: FieldAttributes) = Throwable::class.java.isAssignableFrom(f.declaredClass)
        override fun shouldSkipClass(clazz: Class<*>) = false
    }).create()

    fun getJson(url: String, token: String?, bearer: Boolean = true): JsonObject? {
        if (token.isNullOrEmpty()) return null
        val request = Request.Builder().url(if (bearer) url else url + (if ('?' in url) "&" else "?") + "access_token=$token")
        if (bearer) request.header("Authorization", "Bearer $token")
        return try {
            client.newCall(request.build()).execute().use { response ->
                if (!response.isSuccessful) null else JsonParser.parseString(response.body!!.string()).asJsonObject
            }
        } catch (e: Exception) {
            null
        }
    }
}

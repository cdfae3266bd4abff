package storage

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import lf.SourceEventRegistry
import model.GallerySource
import okhttp3.OkHttpClient
import okhttp3.Request

/** GETs JSON from a photo cloud with the source's token; null when not signed in or on failure (a refused token signs the source out). */
object CloudHttp {
    private val client by lazy { OkHttpClient() }

    /** Reads the clouds' answers; fields holding a Throwable (a bean's own error) are not read. */
    val gson: Gson = GsonBuilder().setExclusionStrategies(object : ExclusionStrategy {
        override fun shouldSkipField(f: FieldAttributes) = Throwable::class.java.isAssignableFrom(f.declaredClass)
        override fun shouldSkipClass(clazz: Class<*>) = false
    }).create()

    /** A client whose refused token (401/400) signs the source out; refresh, when given, is tried first for a new token. */
    fun clientFor(source: GallerySource, refresh: (() -> String?)? = null): OkHttpClient = client.newBuilder().addInterceptor { chain ->
        var response = chain.proceed(chain.request())
        if (response.code == 401 && refresh != null) {
            val token = refresh()
            if (token != null) {
                response.close()
                response = chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer $token").build())
            }
        }
        if (response.code == 401 || response.code == 400) SourceEventRegistry.tokenRefused(source)
        response
    }.build()

    fun getJson(url: String, token: String?, bearer: Boolean = true, source: GallerySource? = null): JsonObject? {
        if (token.isNullOrEmpty()) return null
        val request = Request.Builder().url(if (bearer) url else url + (if ('?' in url) "&" else "?") + "access_token=$token")
        if (bearer) request.header("Authorization", "Bearer $token")
        return try {
            client.newCall(request.build()).execute().use { response ->
                if ((response.code == 401 || response.code == 400) && source != null) SourceEventRegistry.tokenRefused(source)
                if (!response.isSuccessful) null else JsonParser.parseString(response.body!!.string()).asJsonObject
            }
        } catch (e: Exception) {
            null
        }
    }
}

package bh

import org.json.JSONObject

/** The app settings the server sends with the product data (banner addresses). */
class AppConfig private constructor() {
    var config = Config(JSONObject())

    class Config(json: JSONObject) {
        val bannerUrl: String? = json.optString("banner_url")
        val preferredBannerUrl: String? = json.optString("preferred_banner_url")
    }

    companion object {
        private val instance = AppConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}

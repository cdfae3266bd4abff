package bh

/** The parameters every analytics event carries. */
object EventParams {
    @JvmStatic
    fun baseParams(): Map<String, String> = mapOf("platform" to "android", "os_version" to android.os.Build.VERSION.RELEASE)
}

package browser

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

/** Finds a browser that shows Custom Tabs. */
object CustomTabsHelper {
    private const val ACTION_CUSTOM_TABS_CONNECTION = "android.support.customtabs.action.CustomTabsService"

    /** The package of the default browser when it supports Custom Tabs, else of the first that does; null when none. */
    fun getPackageNameToUse(context: Context, url: String): String? {
        val pm = context.packageManager
        val view = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        val default = pm.resolveActivity(view, 0)?.activityInfo?.packageName
        val supporting = pm.queryIntentActivities(view, PackageManager.MATCH_ALL).map { it.activityInfo.packageName }
            .filter { pm.resolveService(Intent(ACTION_CUSTOM_TABS_CONNECTION).setPackage(it), 0) != null }
        return if (default in supporting) default else supporting.firstOrNull()
    }
}

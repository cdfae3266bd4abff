/*
 * Answers two broadcast actions about the ptpcu folder under the app's internal files directory.
 * The request action always gets a response broadcast, limited to the package from
 * PackageNames.getPTPackageName(). That response carries a FileProvider content URI for every file
 * in the folder, and each URI is granted read and write access for that package. The delete action
 * removes the folder's files but keeps the folder itself, and any other action is ignored.
 */
package com.zalrolix.screens.mydeals.upsell.product.pcu

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import bb.PackageNames
import java.io.File

class PTPCUCacheBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when(intent.action) {
            "android.intent.action.requestPTPCUCache" -> {
                // The response is sent even when the folder is missing, empty or unlistable. In
                // those cases it has no "uris" extra, so the receiving side must treat a missing
                // extra as an empty cache.
                val responseIntent = Intent("android.intent.action.responsePTPCUCache")
                responseIntent.setPackage(PackageNames.getPTPackageName())

                val dir = File(context.filesDir.absolutePath + "/ptpcu")
                if (dir.exists() && dir.isDirectory) {
                    val files = dir.listFiles()
                    files?.let {
                        if (it.isNotEmpty()) {
                            val photoPathArray = arrayListOf<Uri>()
                            it.forEach { f ->
                                val photoUri = FileProvider.getUriForFile(
                                    context,
                                    "${PackageNames.getFPPackageName()}.jallaTorProvider",
                                    f
                                )
                                // The grant flags added to the intent further down cover only its
                                // data and ClipData URIs, not URIs inside extras. Because of that,
                                // each URI in the list is granted to the target package here
                                // explicitly.
                                context.grantUriPermission(PackageNames.getPTPackageName(), photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                                photoPathArray.add(photoUri)
                            }

                            responseIntent.putParcelableArrayListExtra("uris", photoPathArray)
                        }
                    }
                }
                responseIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                context.sendBroadcast(responseIntent)
            }
            "android.intent.action.deletePTPCUCache" -> {
                try {
                    val dir = File("${context.filesDir}/ptpcu")
                    if (dir.exists() && dir.isDirectory) {
                        dir.listFiles()?.let {
                            if (it.isNotEmpty()) {
                                it.forEach { file ->
                                    if(file?.exists() == true) {
                                        // delete() is not recursive, so a non-empty subfolder
                                        // stays, and its boolean result is not checked.
                                        file.delete()
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Errors are printed and swallowed, and the delete action never sends a reply.
                    e.printStackTrace()
                }
            }
            else -> {

            }
        }
    }
}

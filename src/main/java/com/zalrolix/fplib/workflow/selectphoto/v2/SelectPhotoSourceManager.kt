/*
 * Builds the gallery source list from the names in AppSession's sourceNames JSON array. It falls
 * back to a fixed default list when no name is recognised, and can put RecentPhotos first. Each
 * source is then converted with PhotoConverter.toSOURCE. SelectedSources is cleared and refilled
 * on every call, so its mask and list reflect only the latest call.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import com.zalrolix.fplib.workflow.selectphoto.common.Source
import java.util.Locale
import selection.SelectedSources
import model.GallerySource
import session.AppSession
import photoutils.PhotoConverter

object SelectPhotoSourceManager {
    fun updateGallerySource(includeRecent: Boolean = false) {
        var list = arrayListOf<Source>()
        val jsonArray = AppSession.getInstance().sourceNames
        // A null or empty list leaves the default sources below.
        if (jsonArray != null && jsonArray.length() > 0) {
            val size = jsonArray.length()
            for (i in 0 until size) {
                try {
                    val source = jsonArray.getString(i)
                    // Both sides are upper-cased with Locale.ROOT, so "dropbox" or "DROPBOX"
                    // matches Dropbox; unknown names are dropped, and a failing getString is
                    // swallowed by the catch.
                    when (source.uppercase(Locale.ROOT)) {
                        "Local".uppercase(Locale.ROOT) -> list.add(Source.Local)
                        "Facebook".uppercase(Locale.ROOT) -> list.add(Source.Facebook)
                        "Instagram".uppercase(Locale.ROOT) -> list.add(Source.Instagram)
                        "Dropbox".uppercase(Locale.ROOT) -> list.add(Source.Dropbox)
                        "Picasa".uppercase(Locale.ROOT) -> list.add(Source.Picasa)
                        "OneDrive".uppercase(Locale.ROOT) -> list.add(Source.OneDrive)
                        "GoogleDrive".uppercase(Locale.ROOT) -> list.add(Source.GoogleDrive)
                        "JallaTor".uppercase(Locale.ROOT) -> list.add(Source.JallaTor)
                        "SnapFish".uppercase(Locale.ROOT) -> list.add(Source.SnapFish)
                        else -> {}
                    }
                } catch (_: Exception) {
                }
            }
        }

        var gallerySource: Array<Source>
        // Reached when the array is null or empty, or when none of its names matched. The defaults
        // omit Picasa and SnapFish, and they put JallaTor before GoogleDrive and OneDrive.
        if (list.size < 1) {
            gallerySource =
                if (includeRecent) arrayOf(
                    Source.RecentPhotos,
                    Source.Local,
                    Source.Facebook,
                    Source.Instagram,
                    Source.Dropbox,
                    Source.JallaTor,
                    Source.GoogleDrive,
                    Source.OneDrive
                ) else arrayOf(
                    Source.Local,
                    Source.Facebook,
                    Source.Instagram,
                    Source.Dropbox,
                    Source.JallaTor,
                    Source.GoogleDrive,
                    Source.OneDrive
                )
        } else {
            if(includeRecent) {
                // Index 0 makes RecentPhotos the first entry. For example, ["Local","Dropbox"]
                // with includeRecent becomes RecentPhotos, Local, Dropbox.
                list.add(0, Source.RecentPhotos)
            }
            gallerySource =
                list.toTypedArray()
        }

        // Resetting first stops flags and entries from an earlier call from surviving into this
        // one.
        SelectedSources.sourceMask = 0
        SelectedSources.sources.clear()

        val src: List<GallerySource> = gallerySource.map {
            PhotoConverter.toSOURCE(it)
        }

        src.toTypedArray().forEach {
            // OR-ing the flags means repeated names, such as ["Local","local"], set the same bit
            // once. The contains check keeps one list entry for converted values that compare
            // equal.
            SelectedSources.sourceMask = SelectedSources.sourceMask or it.flag
            if (!SelectedSources.sources.contains(it)) {
                SelectedSources.sources.add(it)
            }
        }
    }
}

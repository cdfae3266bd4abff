/*
 * Checks the two actions that PTPCUCacheBroadcastReceiver handles on the ptpcu folder under
 * filesDir. A request broadcast is answered, addressed to this package, with content URIs for the
 * cached cart JSON and for each photo, and those URIs can be read through the content resolver. A
 * delete broadcast removes every file, and a later request gets an answer with no uris extra.
 */
package com.zalrolix.screens.mydeals.upsell.product.pcu

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PTPCUCacheBroadcastReceiverTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun aRequestIsAnsweredWithTheCachedCartAndPhotosAndDeleteEmptiesTheCache() {
        val dir = File(app.filesDir, "ptpcu").apply { mkdirs() }
        File(dir, "ptpcuCart.json").writeText("""{"items":[{"guid":"g1","itemID":"7"}]}""")
        File(dir, "7.jpg").writeBytes(byteArrayOf(1, 2, 3))
        com.alnoro.jallator.workflow.pages.upsell.PTPCUCacheBroadcastReceiverTest.forgetFileProviderRoots()
        val receiver = PTPCUCacheBroadcastReceiver()

        receiver.onReceive(app, Intent("android.intent.action.requestPTPCUCache"))
        // Robolectric records every broadcast sent, so the answer is the last one in the shadow
        // application.
        val answer = shadowOf(app).broadcastIntents.last()
        assertEquals("android.intent.action.responsePTPCUCache", answer.action)
        assertEquals(app.packageName, answer.`package`)
        // The URIs are sorted so the check does not depend on the order of the reply list.
        val uris = answer.getParcelableArrayListExtra<Uri>("uris")!!.sortedBy { it.toString() }
        assertEquals(listOf("7.jpg", "ptpcuCart.json"), uris.map { it.lastPathSegment })
        // Reads the photo back through its URI to show that it points at the cached bytes.
        assertArrayEquals(byteArrayOf(1, 2, 3), app.contentResolver.openInputStream(uris[0])!!.readBytes())

        receiver.onReceive(app, Intent("android.intent.action.deletePTPCUCache"))
        assertEquals(0, dir.listFiles()!!.size)
        receiver.onReceive(app, Intent("android.intent.action.requestPTPCUCache"))
        assertNull("an empty cache sends no photos", shadowOf(app).broadcastIntents.last().getParcelableArrayListExtra<Uri>("uris"))
    }
}

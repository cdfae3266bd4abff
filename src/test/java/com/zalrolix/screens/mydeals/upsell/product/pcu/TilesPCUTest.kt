/*
 * Runs the tiles offer in MDBasePCUActivity end to end with two generated photos in the cart. The
 * item list shows both photos. The first continue reports a SEEN choice to the server and changes
 * the button text, and the second continue finishes with RESULT_OK after uploading the cart. The
 * test then checks that the upload names both photos by id, and that the ptpcu cache folder holds
 * a JPEG for each photo plus a cart file mapping each id to its file URL. The cart and the
 * tiles_pcu item are shared instances, so both are reset before use.
 */
package com.zalrolix.screens.mydeals.upsell.product.pcu

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import com.zalrolix.common.MDCart
import com.zalrolix.easytiles.ww.R
import com.zalrolix.screens.mydeals.upsell.base.MDBasePCUActivity
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicPhoto
import com.zalrolix.screens.waitFor
import dynamicitem.DynamicItemManager
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TilesPCUTest {
    private val server = BackendServer.startForApp()
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    @After
    fun tearDown() = server.close()

    /**
     * Writes a real 40x40 single-colour JPEG so that the cart item points at a file that decodes;
     * the colour only tells the two photos apart.
     */
    private fun photo(name: String, color: Int): MDCart.MDCartItem {
        val file = File(app.cacheDir, name)
        file.outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return MDCart.getInstance().addPhoto(file.path, null, file.path)
    }

    @Test
    fun theOfferPreviewsTheCartThenHandsItToTheTilesAppWithItsPhotos() {
        MDCart.getInstance().clear()
        val a = photo("a.jpg", 0xFFFF0000.toInt())
        val b = photo("b.jpg", 0xFF0000FF.toInt())
        // Rebuilds the item's photo slots so they reference the two new cart items by id,
        // replacing anything left from earlier tests.
        DynamicItemManager.getInstance().getItem("tiles_pcu").photos.apply { clear(); add(DynamicPhoto("photo1", a.id)); add(DynamicPhoto("photo2", b.id)) }
        val intent = Intent(app, MDBasePCUActivity::class.java).putExtra("product_code", "tiles_pcu").putExtra("templateId", "tiles_pcu")
        val screen = Robolectric.buildActivity(MDBasePCUActivity::class.java, intent).setup().get()

        waitFor { screen.findViewById<RecyclerView>(R.id.rv_items)?.adapter?.itemCount == 2 }
        screen.findViewById<Button>(R.id.btn_continue).performClick()
        // Waits for both the skip link and the server's SEEN report, as either may come first.
        waitFor { screen.findViewById<TextView>(R.id.tv_skip) != null && server.received.any { it.param("method") == "app.post_pcu_choice" } }
        assertEquals("Get my tiles", screen.findViewById<Button>(R.id.btn_continue).text.toString())
        assertEquals("SEEN", server.received.last { it.param("method") == "app.post_pcu_choice" }.param("choice"))

        screen.findViewById<Button>(R.id.btn_continue).performClick()
        waitFor { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val upload = server.received.last { it.param("method") == "app.upload_cartpca" }
        assertEquals("pt", upload.param("to_site_id"))
        val sent = JSONObject(upload.param("package_data")).getJSONArray("items")
        // Compared as sets, so the order of the items in package_data does not matter.
        assertEquals(setOf(a.id, b.id), (0 until sent.length()).map { sent.getJSONObject(it).getString("guid") }.toSet())
        val dir = File(app.filesDir, "ptpcu")
        val cart = JSONObject(File(dir, "ptpcuCart.json").readText())
        for (item in listOf(a, b)) {
            val cached = File(dir, "${item.id}.jpg")
            assertTrue("${item.id} cached", cached.isFile)
            assertEquals("file://" + cached.path, cart.getJSONObject("photo_urls").getString(item.id))
        }
    }
}

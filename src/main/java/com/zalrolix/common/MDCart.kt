package com.zalrolix.common

import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import org.json.simple.JSONArray
import org.json.simple.JSONObject
import java.util.UUID

/** The photos the product designers use, each a cart item the order and the cart hand-off name. */
class MDCart private constructor() {
    val cartItems = ArrayList<MDCartItem>()

    /** One photo of the cart: where it is (local, low-res, original) and how it is shown. */
    class MDCartItem(val photo: Photo, var localPath: String?, val fallbackPath: String?, val lowResPath: String?) {
        val id: String = UUID.randomUUID().toString()
        var originalPath: String? = photo.path
        var photoId: String? = photo.id
        var shortcutName: String? = null
        var photoName: String? = null
        /** Where the order reads the photo: a local file's path as file://, else its address. */
        val photoUrl: String? get() = localPath?.let { if (it.startsWith("/")) "file://$it" else it }
        /** The faces found in the photo: their centre (fractions of its size), boxes and the main one. */
        var faceCenterX = 0.5f
        var faceCenterY = 0.5f
        var faces: ArrayList<android.graphics.RectF> = ArrayList()
        var mainFace: android.graphics.RectF? = null
        var faceResult: com.zalrolix.fplib.facedetection.WDFaceResult? = null
        /** The photo's size in pixels, read by [prepare]. */
        var imageWidth = 0
        var imageHeight = 0

        /** Reads the photo's size: the gallery's, else the local file's. */
        fun prepare() {
            imageWidth = photo.width
            imageHeight = photo.height
            if ((imageWidth <= 0 || imageHeight <= 0) && localPath != null) {
                val bounds = android.graphics.BitmapFactory.Options().apply { inJustDecodeBounds = true }
                android.graphics.BitmapFactory.decodeFile(localPath, bounds)
                imageWidth = bounds.outWidth
                imageHeight = bounds.outHeight
            }
        }

        /** The photo as the upload task takes it (a product designer's photo, under the current cart's id). */
        fun toUploadPhoto() = dd.UploadPhoto("mydeals", com.alnoro.jallator.Cart.getInstance().cartId, id, photoId, localPath, photo.size, photo.checkSum, fallbackPath,
            photo.from, photo.timestamp, api.ApiClientHolder.SourceType.OldAPI_Normal)
    }

    @JvmOverloads
    fun addPhoto(path: String?, fallbackPath: String?, lowResPath: String?, photo: Photo = Photo().also { it.path = path }): MDCartItem =
        MDCartItem(photo, path, fallbackPath, lowResPath).also { cartItems += it }

    fun addJallaTorPhoto(path: String?, lowResPath: String?, photo: Photo): MDCartItem = addPhoto(path, null, lowResPath, photo).also { photo.from = Source.JallaTor }

    fun findItem(id: String?): MDCartItem? = cartItems.firstOrNull { it.id == id }

    fun findPhoto(photoId: String?): MDCartItem? = cartItems.firstOrNull { it.photoId == photoId }

    fun clear() = cartItems.clear()

    /** The cart as the tiles app takes it over: its items (one per photo, of [product]) and the photos' addresses. */
    fun getPCUCartInfo(product: String?): JSONObject {
        val items = JSONArray()
        val urls = JSONObject()
        for (item in cartItems) {
            items.add(JSONObject().apply { put("guid", item.id); put("itemID", item.id); put("product", product); put("quantity", 1) })
            urls[item.id] = item.photoUrl
        }
        return JSONObject().apply { put("items", items); put("org_photo_urls", urls) }
    }

    /** As getPCUCartInfo, for a product designed in the dynamic designer: each item carries its design's form data. */
    fun getDynamicPCUCartInfo(product: String?): JSONObject = getPCUCartInfo(product).also { info ->
        for (item in info["items"] as JSONArray) {
            (item as JSONObject)["design"] = dynamicitem.DynamicItemManager.getInstance().items.values
                .firstOrNull { d -> d.photos.any { it.cartItemId == item["guid"] } }?.formJson
        }
    }

    companion object {
        private val instance = MDCart()

        @JvmStatic
        fun getInstance() = instance
    }
}

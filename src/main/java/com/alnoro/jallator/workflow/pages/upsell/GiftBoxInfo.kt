/*
 * Holds Gson-deserializable data for a gift box image and the region where a photo sits inside it.
 * Point stores that region's edges and margins in a coordinate space of the given width.
 * getScaledPoints maps all values to another width.
 */
package com.alnoro.jallator.workflow.pages.upsell

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import kotlin.math.roundToInt

data class GiftBoxInfo(
        val url: String,
        @SerializedName("photo_img_url")
        val photoImgUrl: String,
        val points: Point) : Serializable {

    data class Point(
            val width: Float,
            val height: Float,
            val top: Float,
            val right: Float,
            val bottom: Float,
            val left: Float,
            val margins: List<Float>) : Serializable {

        fun getRectWidth():Int{
            // Rounds to the nearest integer, e.g. right 300.6 and left 100.2 give 200.4, which
            // becomes 200.
            return (right - left).roundToInt()
        }

        fun getRectHeight():Int{
            return (bottom - top).roundToInt()
        }

        fun getMarginArray():FloatArray{
            return margins.toFloatArray()
        }

        fun getScaledPoints(defaultWidth: Float):Point{
            // Every field is multiplied by defaultWidth / width, e.g. width 1000 and defaultWidth
            // 500 give 0.5, so left 100 becomes 50. A width of 0 gives Infinity or NaN values.
            val scale = defaultWidth / width;
            return Point(width * scale,
                    height * scale,
                    top * scale,
                    right * scale,
                    bottom * scale,
                    left * scale,
                    margins.map { v -> v * scale })
        }
    }
}

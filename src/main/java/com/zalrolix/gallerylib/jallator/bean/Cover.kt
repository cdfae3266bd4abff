/*
 * Nullable cover record for an album; Album reads only its sizes and url when picking a thumbnail.
 */
package com.zalrolix.gallerylib.jallator.bean

data class Cover(val bytes:String?,
                 val cart_id:String?,
                 val date:String?,
                 val height:String?,
                 val id:String?,
                 val photo:String?,
                 val sizes: Sizes?,
                 val url:String?,
                 val width:String?,)

/*
 * One rendition of an image: url and dimensions, all nullable.
 */
package com.zalrolix.gallerylib.jallator.bean

data class Size(val height:Int?,val url:String?,val width:Int?)

/*
 * Named renditions; Album reads s, Photo reads s and ms.
 */
package com.zalrolix.gallerylib.jallator.bean

data class Sizes(val m: Size?,val ms: Size?,val s: Size?)

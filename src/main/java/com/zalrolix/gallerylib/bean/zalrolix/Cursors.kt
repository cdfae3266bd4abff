/*
 * Serializable data holder for two nullable cursor strings, after and before; equality compares
 * both.
 */
package com.zalrolix.gallerylib.bean.zalrolix

import java.io.Serializable

data class Cursors(
    val after: String?,
    val before: String?
) : Serializable

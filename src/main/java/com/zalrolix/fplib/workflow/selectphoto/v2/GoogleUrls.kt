/*
 * Holds the three links for one Google item: full content, thumbnail and preview.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

data class GoogleUrls(
    val uri: String,
    val thumbnail: String,
    val preview: String
)

package com.zalrolix.fplib.workflow.selectphoto

/** Where the button sits on a banner image, as fractions of its size. */
data class BannerButtonInfo(val left: Float, val top: Float, val width: Float, val height: Float)

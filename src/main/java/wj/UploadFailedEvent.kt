package wj

/** Analytics event: a photo's upload failed. */
data class UploadFailedEvent(val photoId: String?)

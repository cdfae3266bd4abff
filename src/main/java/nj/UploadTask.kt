package nj

/** An upload task as the upload progress screen shows it: -2 failed, -1 cancelled, 0 waiting, 1..99 uploading, 100 done. */
data class UploadTask(val taskId: String, val progress: Int)

package dd

import nj.Data
import nj.TaskerBase

/** Reports how much of a photo's file has been sent as the task's progress (0..1), once per percent. */
class UploadProgressListener(val photo: UploadPhoto, private val tasker: TaskerBase) {
    private var lastPercent = -1

    fun onProgress(bytesWritten: Long, contentLength: Long) {
        val percent = if (contentLength > 0) (bytesWritten * 100 / contentLength).toInt() else 0
        if (percent == lastPercent) return
        lastPercent = percent
        val data = Data.Builder().put(percent / 100f, "progress").build()
        tasker.parameters.progressUpdater.updateProgress(tasker.appContext, tasker.parameters.id, data)
    }
}

package b0

import nj.TaskInfo
import nj.UploadTask

/** Maps the upload tasks' states and reported progress (0..1) to the progress the upload list shows. */
class UploadStatusMapper : (List<TaskInfo>) -> List<UploadTask> {
    override fun invoke(tasks: List<TaskInfo>): List<UploadTask> = tasks.map { task ->
        val progress = when (task.state) {
            TaskInfo.SUCCEEDED -> 100
            TaskInfo.FAILED -> -2
            TaskInfo.CANCELLED -> -1
            TaskInfo.RUNNING -> (task.progress.getFloat("progress", 0f) * 100).toInt().coerceIn(0, 99)
            else -> 0
        }
        UploadTask(task.id, progress)
    }
}

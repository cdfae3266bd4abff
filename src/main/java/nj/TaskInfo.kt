package nj

/** A task as TaskManager.getTasks reports it: its state, last progress and output. */
data class TaskInfo(val id: String, val state: Int, val progress: Data, val output: Data) {

    companion object {
        const val ENQUEUED = 0
        const val RUNNING = 1
        const val SUCCEEDED = 2
        const val FAILED = 3
        const val CANCELLED = 4
    }
}

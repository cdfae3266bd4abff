package uj

import oj.TaskManager

/** Runs the given failed or cancelled tasks again. */
class RetryAllTask(private val taskManager: TaskManager, private val taskIds: List<String>) : Runnable {
    override fun run() {
        taskManager.retryManually(taskIds)
    }
}

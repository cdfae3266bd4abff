package uj

import oj.TaskManager

/** Runs one failed or cancelled task again. */
class RetryManualTask(private val taskManager: TaskManager, private val taskId: String) : Runnable {
    override fun run() {
        taskManager.retryManually(listOf(taskId))
    }
}

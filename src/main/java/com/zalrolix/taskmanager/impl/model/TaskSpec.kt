/*
 * Holds the stored fields of one task. A new one starts enqueued, with empty output, an attempt
 * count of 0, a maximum of 1 and priority 0.
 */
package com.zalrolix.taskmanager.impl.model

import nj.Data
import nj.TaskInfo

/** One task as the task database keeps it (table TaskSpec). */
class TaskSpec(val id: String, val taskerClassName: String, val input: Data) {
    var state: Int = TaskInfo.ENQUEUED
    var output: Data = Data.EMPTY
    var runAttemptCount: Int = 0
    var maxAttemptCount: Int = 1
    var isRetry: Boolean = false
    var isManualRetry: Boolean = false
    var priority: Int = 0
    var category: String? = null
    var createAt: Long = 0
    var scheduledAt: Long = 0
    var startAt: Long = 0
    var finishedAt: Long = 0
    var updateAt: Long = 0
}

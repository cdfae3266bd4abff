/*
 * Holds what a tasker needs to run: its id, input data, tags, executors and progress reporter.
 * Tags are copied into a new HashSet, so later changes to the caller's set do not show here.
 */
package com.zalrolix.taskmanager

import nj.Data
import nj.ProgressReporter
import nj.TaskerFactory
import uj.ProgressUpdater
import vj.TaskExecutor
import java.util.HashSet
import java.util.UUID
import java.util.concurrent.Executor

class TaskerParameters(
    val id: UUID,
    val inputData: Data,
    tags: Set<String>,
    val backgroundExecutor: Executor,
    val taskExecutor: TaskExecutor,
    taskerFactory: TaskerFactory,
    progressUpdater: ProgressUpdater
) {

    val progressUpdater: ProgressReporter = progressUpdater

    val tags: Set<String> = HashSet<String>(tags)

}

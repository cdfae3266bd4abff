/*
 * Runs the blocking doWork on the parameters' background executor and completes the returned
 * SettableFuture with its result or thrown error. Repeated startWork calls rerun doWork, but the
 * future keeps only the first outcome.
 */
package com.zalrolix.taskmanager

import android.content.Context
import com.google.common.util.concurrent.SettableFuture
import nj.TaskerBase

abstract class Tasker(
    appContext: Context,
    taskerParameters: TaskerParameters
) : TaskerBase(appContext, taskerParameters) {

    val future : SettableFuture<Result> = SettableFuture.create()

    abstract fun doWork(): Result

    final override fun startWork(): SettableFuture<Result> {

        parameters.backgroundExecutor.execute {
            try {
                future.set(doWork())
            } catch (t: Throwable) {
                future.setException(t)
            }
        }

        return future
    }
}

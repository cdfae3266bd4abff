/*
 * Runs the suspending doWork in a coroutine on its own Job and returns the outcome through a
 * SettableFuture. onStopped cancels the future, and the listener added at construction then
 * cancels the Job, which cancels the coroutine.
 */
package com.zalrolix.taskmanager

import android.content.Context
import com.google.common.util.concurrent.SettableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import nj.TaskerBase

abstract class CoroutineTasker(
    appContext: Context,
    params: TaskerParameters
) : TaskerBase(appContext, params) {

    val job = Job()
    val future : SettableFuture<Result> = SettableFuture.create()

    init {
        future.addListener({ if (future.isCancelled) job.cancel() }, parameters.taskExecutor.taskExecutor())
    }

    final override fun onStopped() {
        future.cancel(false)
    }

    abstract suspend fun doWork(): Result

    final override fun startWork(): SettableFuture<Result> {
        CoroutineScope(job).launch {
            try {
                // Failures, including cancellation, go to the future; once cancelled, the future
                // ignores any later result.
                future.set(doWork())
            } catch (t: Throwable) {
                future.setException(t)
            }
        }

        return future
    }

}

package vj

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** The task manager's own thread: its bookkeeping (database writes, scheduling, retries) runs there in order. */
class TaskExecutor {
    private val serial: Executor = Executors.newSingleThreadExecutor { Thread(it, "TaskManager") }

    fun taskExecutor(): Executor = serial
}

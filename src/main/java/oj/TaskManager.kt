package oj

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.room.Room
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.zalrolix.taskmanager.TaskerParameters
import com.zalrolix.taskmanager.impl.datastore.db.TaskDatabase
import com.zalrolix.taskmanager.impl.model.TaskSpec
import com.zalrolix.taskmanager.impl.model.TaskTag
import nj.Data
import nj.TaskInfo
import nj.TaskQuery
import nj.TaskerBase
import nj.TaskerFactory
import uj.ProgressUpdater
import vj.TaskExecutor
import java.util.UUID
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The task queue: tasks are kept in the task database and each runs its tasker on the background
 * pool. Bookkeeping runs in order on the task executor.
 */
class TaskManager private constructor(context: Context) {
    private val appContext: Context = context.applicationContext
    val database: TaskDatabase =
        Room.databaseBuilder(appContext, TaskDatabase::class.java, "task_manager.db").build()
    val executors = TaskExecutor()
    private val backgroundExecutor: Executor = Executors.newFixedThreadPool(4)
    private val taskerFactory = TaskerFactory()
    private val progressUpdater = ProgressUpdater(database)
    private val running = HashMap<String, TaskerBase>()

    init {
        // Tasks left waiting or running when the process ended run again.
        executors.taskExecutor().execute {
            database.taskSpecDao().getUnfinishedTaskSpecs().forEach { schedule(it) }
        }
    }

    /** Stores a task that runs [taskerClass] on [input] and starts it; returns the task's id ([id] when given). */
    @JvmOverloads
    fun enqueue(taskerClass: Class<out TaskerBase>, input: Data, tags: Set<String>, category: String?, id: String = UUID.randomUUID().toString()): String {
        val spec = TaskSpec(id, taskerClass.name, input)
        spec.category = category
        spec.createAt = System.currentTimeMillis()
        spec.scheduledAt = spec.createAt
        spec.updateAt = spec.createAt
        executors.taskExecutor().execute {
            database.runInTransaction {
                database.taskSpecDao().insertTaskSpec(spec)
                tags.forEach { database.tagDao().insert(TaskTag(it, spec.id)) }
            }
            schedule(spec)
        }
        return spec.id
    }

    fun getTasks(query: TaskQuery): LiveData<List<TaskInfo>> =
        database.taskSpecDao().getTaskInfosLiveData(query.taskIds)

    /** Cancels the waiting and running tasks among [taskIds]; their records are deleted only with [removeTasks]. */
    fun cancelManuallyAllKeepUnderlyingFile(taskIds: List<String>, removeTasks: Boolean) {
        executors.taskExecutor().execute {
            for (id in taskIds) {
                val spec = database.taskSpecDao().getTaskSpec(id) ?: continue
                if (spec.state == TaskInfo.ENQUEUED || spec.state == TaskInfo.RUNNING) {
                    finish(spec, TaskInfo.CANCELLED, Data.EMPTY)
                    running.remove(id)?.onStopped()
                }
                if (removeTasks) database.taskSpecDao().delete(id)
            }
        }
    }

    /** Runs the failed and cancelled tasks among [taskIds] again; call it on the task executor. */
    fun retryManually(taskIds: List<String>) {
        for (id in taskIds) {
            val spec = database.taskSpecDao().getTaskSpec(id) ?: continue
            if (spec.state != TaskInfo.FAILED && spec.state != TaskInfo.CANCELLED) continue
            spec.isManualRetry = true
            spec.scheduledAt = System.currentTimeMillis()
            schedule(spec)
        }
    }

    private fun schedule(spec: TaskSpec) {
        spec.state = TaskInfo.RUNNING
        spec.runAttemptCount++
        spec.startAt = System.currentTimeMillis()
        spec.updateAt = spec.startAt
        database.taskSpecDao().updateTaskSpec(spec)
        val parameters = TaskerParameters(
            uuidOf(spec.id), spec.input, HashSet(database.tagDao().getTagsForTaskSpecId(spec.id)),
            backgroundExecutor, executors, taskerFactory, progressUpdater
        )
        var tasker: TaskerBase? = null
        val future: ListenableFuture<TaskerBase.Result> = try {
            tasker = taskerFactory.createTasker(appContext, spec.taskerClassName, parameters)
            running[spec.id] = tasker
            tasker.startWork()
        } catch (e: Exception) {
            Futures.immediateFailedFuture(e)
        }
        future.addListener({ onFinished(spec.id, tasker, future) }, executors.taskExecutor())
    }

    /** The tasker's id: the task's own when it is a UUID, else the UUID made from it (a photo's guid). */
    private fun uuidOf(id: String): UUID =
        try { UUID.fromString(id) } catch (e: IllegalArgumentException) { UUID.nameUUIDFromBytes(id.toByteArray()) }

    private fun onFinished(id: String, tasker: TaskerBase?, future: ListenableFuture<TaskerBase.Result>) {
        // A tasker that was cancelled, or replaced by a retry, no longer decides the task's state.
        if (tasker != null && !running.remove(id, tasker)) return
        val spec = database.taskSpecDao().getTaskSpec(id) ?: return
        val result = try {
            future.get()
        } catch (e: Exception) {
            null
        }
        val state = if (result is TaskerBase.Result.Success) TaskInfo.SUCCEEDED else TaskInfo.FAILED
        finish(spec, state, result?.outputData ?: Data.EMPTY)
    }

    private fun finish(spec: TaskSpec, state: Int, output: Data) {
        spec.state = state
        spec.output = output
        spec.finishedAt = System.currentTimeMillis()
        spec.updateAt = spec.finishedAt
        database.taskSpecDao().updateTaskSpec(spec)
    }

    companion object {
        @Volatile
        private var instance: TaskManager? = null

        @JvmStatic
        fun getInstance(context: Context): TaskManager =
            instance ?: synchronized(this) { instance ?: TaskManager(context).also { instance = it } }
    }
}

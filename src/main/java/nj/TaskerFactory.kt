package nj

import android.content.Context
import com.zalrolix.taskmanager.TaskerParameters

/** Makes a task's tasker from its stored class name, through its (Context, TaskerParameters) constructor. */
open class TaskerFactory {
    open fun createTasker(appContext: Context, className: String, parameters: TaskerParameters): TaskerBase =
        Class.forName(className).asSubclass(TaskerBase::class.java)
            .getConstructor(Context::class.java, TaskerParameters::class.java)
            .newInstance(appContext, parameters)
}

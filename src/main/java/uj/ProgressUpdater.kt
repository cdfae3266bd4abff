package uj

import android.content.Context
import com.zalrolix.taskmanager.impl.datastore.db.TaskDatabase
import com.zalrolix.taskmanager.impl.model.TaskProgress
import nj.Data
import nj.ProgressReporter
import java.util.UUID

/** Keeps a task's last reported progress in the task database, where getTasks observers see it. */
class ProgressUpdater(private val database: TaskDatabase) : ProgressReporter {
    override fun updateProgress(context: Context, id: UUID, data: Data) {
        database.progressDao().insert(TaskProgress(id.toString(), data))
    }
}

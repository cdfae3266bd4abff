package nj

import android.content.Context
import java.util.UUID

/** Where a running task reports its progress. */
interface ProgressReporter {
    fun updateProgress(context: Context, id: UUID, data: Data)
}

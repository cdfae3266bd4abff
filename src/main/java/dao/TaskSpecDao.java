/*
 * Stores task specs keyed by string id and reads them back either once or as live summaries that
 * update when the stored rows change.
 */
package dao;

import androidx.lifecycle.LiveData;

import com.zalrolix.taskmanager.impl.model.TaskSpec;

import java.util.List;

import nj.TaskInfo;

public interface TaskSpecDao {
    void insertTaskSpec(TaskSpec taskSpec);

    void updateTaskSpec(TaskSpec taskSpec);

    void delete(String id);

    TaskSpec getTaskSpec(String id);

    /** Tasks waiting or running (states 0 and 1). */
    List<TaskSpec> getUnfinishedTaskSpecs();

    LiveData<List<TaskInfo>> getTaskInfosLiveData(List<String> ids);
}

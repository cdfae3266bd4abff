/*
 * Adds tags to tasks and lists the tags of one task.
 */
package dao;

import com.zalrolix.taskmanager.impl.model.TaskTag;

import java.util.List;

public interface TagDao {
    void insert(TaskTag tag);

    List<String> getTagsForTaskSpecId(String id);
}

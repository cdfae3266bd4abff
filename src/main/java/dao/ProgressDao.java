/*
 * Write access for storing one task's progress record in the database.
 */
package dao;

import com.zalrolix.taskmanager.impl.model.TaskProgress;

public interface ProgressDao {
    void insert(TaskProgress progress);
}

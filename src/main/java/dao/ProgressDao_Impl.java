/*
 * Saves task progress rows through a Room insertion adapter and wraps each insert in its own
 * database transaction.
 */
package dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zalrolix.taskmanager.impl.model.TaskProgress;

import java.util.Collections;
import java.util.List;

public final class ProgressDao_Impl implements ProgressDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TaskProgress> __insertionAdapterOfTaskProgress;

  public ProgressDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTaskProgress = new EntityInsertionAdapter<TaskProgress>(__db) {
      @Override
      protected String createQuery() {
        // OR REPLACE means a row that clashes on a unique key is deleted and the new one written,
        // so repeated saves overwrite.
        return "INSERT OR REPLACE INTO `TaskProgress` (`task_spec_id`,`progress`) VALUES (?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, TaskProgress value) {
        stmt.bindString(1, value.getTaskSpecId());
        // Progress is stored as a byte blob, and getProgress must not return null because
        // toByteArray is called on it.
        stmt.bindBlob(2, value.getProgress().toByteArray());
      }
    };
  }

  @Override
  public void insert(final TaskProgress progress) {
    __db.assertNotSuspendingTransaction();
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTaskProgress.insert(progress);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

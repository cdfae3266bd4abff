/*
 * Maps task specs to and from the TaskSpec table through Room. All writes share one binder,
 * bindTaskSpec, which fills sixteen columns in a fixed order; the update adapter then appends the
 * id again as the WHERE parameter. Reads go through readTaskSpec, which locates each column by
 * name. Every write runs in its own transaction, and the live query runs again whenever the
 * TaskSpec or TaskProgress table is invalidated.
 */
package dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zalrolix.taskmanager.impl.model.TaskSpec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import nj.Data;
import nj.TaskInfo;

public final class TaskSpecDao_Impl implements TaskSpecDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TaskSpec> __insertionAdapterOfTaskSpec;

  private final EntityDeletionOrUpdateAdapter<TaskSpec> __updateAdapterOfTaskSpec;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public TaskSpecDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTaskSpec = new EntityInsertionAdapter<TaskSpec>(__db) {
      @Override
      protected String createQuery() {
        // OR ABORT: inserting an id that already exists fails with a constraint error, and
        // insertTaskSpec rolls back.
        return "INSERT OR ABORT INTO `TaskSpec` (`id`,`tasker_class_name`,`state`,`input`,`output`,`run_attempt_count`,`max_attempt_count`,`is_retry`,`is_manual_retry`,`priority`,`category`,`create_at`,`scheduled_at`,`start_at`,`finished_at`,`update_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, TaskSpec value) {
        bindTaskSpec(stmt, value);
      }
    };
    this.__updateAdapterOfTaskSpec = new EntityDeletionOrUpdateAdapter<TaskSpec>(__db) {
      @Override
      protected String createQuery() {
        // The id is both set and matched, so an update never changes a row's key, and an unknown
        // id simply touches zero rows.
        return "UPDATE OR ABORT `TaskSpec` SET `id` = ?,`tasker_class_name` = ?,`state` = ?,`input` = ?,`output` = ?,`run_attempt_count` = ?,`max_attempt_count` = ?,`is_retry` = ?,`is_manual_retry` = ?,`priority` = ?,`category` = ?,`create_at` = ?,`scheduled_at` = ?,`start_at` = ?,`finished_at` = ?,`update_at` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, TaskSpec value) {
        bindTaskSpec(stmt, value);
        // Parameter 17 is the WHERE id; parameters 1 to 16 come from bindTaskSpec.
        stmt.bindString(17, value.getId());
      }
    };
    // One compiled delete statement is reused across calls, and acquire and release in delete hand
    // it out and return it.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM TaskSpec WHERE id=?";
      }
    };
  }

  /**
   * Binds positions 1 to 16 in the same order as both column lists. Booleans become 1 or 0, and
   * input and output are written as byte blobs, so neither may be null.
   */
  private static void bindTaskSpec(SupportSQLiteStatement stmt, TaskSpec value) {
    stmt.bindString(1, value.getId());
    stmt.bindString(2, value.getTaskerClassName());
    stmt.bindLong(3, value.getState());
    stmt.bindBlob(4, value.getInput().toByteArray());
    stmt.bindBlob(5, value.getOutput().toByteArray());
    stmt.bindLong(6, value.getRunAttemptCount());
    stmt.bindLong(7, value.getMaxAttemptCount());
    stmt.bindLong(8, value.isRetry() ? 1 : 0);
    stmt.bindLong(9, value.isManualRetry() ? 1 : 0);
    stmt.bindLong(10, value.getPriority());
    // category is the only field null-checked here, and it is bound as SQL NULL rather than as a
    // string.
    if (value.getCategory() == null) {
      stmt.bindNull(11);
    } else {
      stmt.bindString(11, value.getCategory());
    }
    stmt.bindLong(12, value.getCreateAt());
    stmt.bindLong(13, value.getScheduledAt());
    stmt.bindLong(14, value.getStartAt());
    stmt.bindLong(15, value.getFinishedAt());
    stmt.bindLong(16, value.getUpdateAt());
  }

  /**
   * Builds one TaskSpec from the cursor's current row. Columns are found by name, not by position,
   * so this works with SELECT * in any column order; a missing column throws
   * IllegalArgumentException.
   */
  private static TaskSpec readTaskSpec(Cursor _cursor) {
    // The constructor takes the id, the tasker class name and the decoded input; every other field
    // is restored through setters.
    final TaskSpec _item = new TaskSpec(
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "id")),
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "tasker_class_name")),
        Data.fromByteArray(_cursor.getBlob(CursorUtil.getColumnIndexOrThrow(_cursor, "input"))));
    _item.setState(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "state")));
    _item.setOutput(Data.fromByteArray(_cursor.getBlob(CursorUtil.getColumnIndexOrThrow(_cursor, "output"))));
    _item.setRunAttemptCount(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "run_attempt_count")));
    _item.setMaxAttemptCount(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "max_attempt_count")));
    // A stored 0 means false and any other integer means true, which reverses the 1/0 written by
    // bindTaskSpec.
    _item.setRetry(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "is_retry")) != 0);
    _item.setManualRetry(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "is_manual_retry")) != 0);
    _item.setPriority(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "priority")));
    final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
    _item.setCategory(_cursor.isNull(_cursorIndexOfCategory) ? null : _cursor.getString(_cursorIndexOfCategory));
    _item.setCreateAt(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "create_at")));
    _item.setScheduledAt(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "scheduled_at")));
    _item.setStartAt(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "start_at")));
    _item.setFinishedAt(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "finished_at")));
    _item.setUpdateAt(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "update_at")));
    return _item;
  }

  @Override
  public void insertTaskSpec(final TaskSpec taskSpec) {
    // The transaction makes the insert atomic: if it throws, setTransactionSuccessful is skipped
    // and endTransaction rolls it back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTaskSpec.insert(taskSpec);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateTaskSpec(final TaskSpec taskSpec) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The affected-row count from handle is not returned, so updating a missing id passes
      // without error.
      __updateAdapterOfTaskSpec.handle(taskSpec);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    // Binding happens before the transaction, and the outer finally returns the statement to the
    // shared slot even if the delete throws.
    _stmt.bindString(1, id);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public TaskSpec getTaskSpec(final String id) {
    final String _sql = "SELECT * FROM TaskSpec WHERE id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Returns null when no row has this id; otherwise only the first row is read.
      return _cursor.moveToFirst() ? readTaskSpec(_cursor) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TaskSpec> getUnfinishedTaskSpecs() {
    // Selects states 0 and 1, lowest scheduled_at first; an empty table yields an empty list.
    final String _sql = "SELECT * FROM TaskSpec WHERE state IN (0, 1) ORDER BY scheduled_at";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<TaskSpec> _result = new ArrayList<TaskSpec>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(readTaskSpec(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<TaskInfo>> getTaskInfosLiveData(final List<String> ids) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The progress column is a scalar subquery, so a task with no progress row still appears, with
    // progress NULL.
    _stringBuilder.append("SELECT id, state, output, (SELECT progress FROM TaskProgress WHERE task_spec_id=id) AS progress FROM TaskSpec WHERE id IN (");
    final int _inputSize = ids.size();
    // One placeholder per id: three ids give IN (?,?,?), bound below at positions 1, 2 and 3.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize);
    int _argIndex = 1;
    for (String _item : ids) {
      _statement.bindString(_argIndex, _item);
      _argIndex++;
    }
    // Observes both tables, so a change to progress or to the task row runs call again and pushes
    // a new list; false means the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"TaskProgress", "TaskSpec"}, false, new Callable<List<TaskInfo>>() {
      @Override
      public List<TaskInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<TaskInfo> _result = new ArrayList<TaskInfo>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            // Column 3 is progress and is replaced by Data.EMPTY when NULL; column 2 is output and
            // is always decoded.
            _result.add(new TaskInfo(_cursor.getString(0), _cursor.getInt(1), _cursor.isNull(3) ? Data.EMPTY : Data.fromByteArray(_cursor.getBlob(3)), Data.fromByteArray(_cursor.getBlob(2))));
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the statement stays bound because call runs again on
          // each invalidation.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled statement is released only when this callable is garbage-collected, after the
        // LiveData no longer holds it.
        _statement.release();
      }
    });
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

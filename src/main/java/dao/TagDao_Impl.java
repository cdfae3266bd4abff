/*
 * Stores tag rows for tasks and reads back one task's tag strings. Writes go through a Room
 * insertion adapter and reads through a pooled, bound query.
 */
package dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zalrolix.taskmanager.impl.model.TaskTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TagDao_Impl implements TagDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TaskTag> __insertionAdapterOfTaskTag;

  public TagDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTaskTag = new EntityInsertionAdapter<TaskTag>(__db) {
      @Override
      protected String createQuery() {
        // OR IGNORE drops a row that clashes with a unique key, so adding an existing tag twice
        // keeps the first row and raises no error.
        return "INSERT OR IGNORE INTO `TaskTag` (`tag`,`task_spec_id`) VALUES (?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, TaskTag value) {
        stmt.bindString(1, value.getTag());
        stmt.bindString(2, value.getTaskSpecId());
      }
    };
  }

  @Override
  public void insert(final TaskTag tag) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTaskTag.insert(tag);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<String> getTagsForTaskSpecId(final String id) {
    // Returns an empty list when the task has no tags. There is no ORDER BY, so the order is
    // whatever SQLite yields.
    final String _sql = "SELECT tag FROM TaskTag WHERE task_spec_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The cursor count presizes the list, and column 0 is tag, the only selected column.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(_cursor.getString(0));
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if reading throws, so the pooled
      // statement is not leaked.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

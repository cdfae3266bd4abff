/*
 * Room database implementation for a task store with four tables: TaskSpec, plus TaskTag,
 * TaskIdInfo and TaskProgress, each keyed to a TaskSpec id with cascading update and delete.
 * createOpenHelper gives Room's open helper a delegate that creates, drops, opens and validates
 * this version-1 schema. The invalidation tracker watches the same four tables. clearAllTables
 * empties them in one transaction. Five DAO accessors each build their implementation once on
 * first call, and all of them lock on this instance while doing so.
 */
package com.zalrolix.taskmanager.impl.datastore.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import dao.DependencyDao;
import dao.DependencyDao_Impl;
import dao.ProgressDao;
import dao.ProgressDao_Impl;
import dao.SystemIdInfoDao;
import dao.SystemIdInfoDao_Impl;
import dao.TagDao;
import dao.TagDao_Impl;
import dao.TaskSpecDao;
import dao.TaskSpecDao_Impl;

/**
 * Room's base class obtains the open helper and invalidation tracker from the two factory methods
 * below, while callers reach data through the DAO accessors at the end.
 */
public final class TaskDatabase_Impl extends TaskDatabase {
  /**
   * Cached DAO instances stay null until their accessor first runs; volatile lets a thread that
   * reads a non-null value outside the lock also see the fully built object. Each field holds the
   * type declared on it whatever its name says: taskTagDao holds the DependencyDao implementation,
   * taskSpecDao the TagDao one, and taskIdInfoDao the SystemIdInfoDao one.
   */
  public volatile TaskSpecDao_Impl taskDao;

  public volatile DependencyDao_Impl taskTagDao;

  public volatile TagDao_Impl taskSpecDao;

  public volatile ProgressDao_Impl taskProgressDao;

  public volatile SystemIdInfoDao_Impl taskIdInfoDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) declares schema version 1; RoomOpenHelper compares it with the file's version
    // and calls this delegate to create, migrate or validate, checking the identity hash passed
    // after the delegate.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Columns, types and nullability here must agree with the expected TableInfo built in
        // onValidateSchema; changing one without the other makes validation fail on the next open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TaskSpec` (`id` TEXT NOT NULL, `tasker_class_name` TEXT NOT NULL, `state` INTEGER NOT NULL, `input` BLOB NOT NULL, `output` BLOB NOT NULL, `run_attempt_count` INTEGER NOT NULL, `max_attempt_count` INTEGER NOT NULL, `is_retry` INTEGER NOT NULL, `is_manual_retry` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `category` TEXT, `create_at` INTEGER NOT NULL, `scheduled_at` INTEGER NOT NULL, `start_at` INTEGER NOT NULL, `finished_at` INTEGER NOT NULL, `update_at` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // The composite key lets one task carry many tags but each tag only once; deleting or
        // re-keying a TaskSpec row removes or updates its tags through the cascade, provided
        // foreign keys are enabled.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TaskTag` (`tag` TEXT NOT NULL, `task_spec_id` TEXT NOT NULL, PRIMARY KEY(`tag`, `task_spec_id`), FOREIGN KEY(`task_spec_id`) REFERENCES `TaskSpec`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // The primary key starts with tag, so this separate index serves lookups and cascade
        // checks by task_spec_id.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_TaskTag_task_spec_id` ON `TaskTag` (`task_spec_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TaskIdInfo` (`task_id` TEXT NOT NULL, `task_spec_id` TEXT NOT NULL, PRIMARY KEY(`task_id`, `task_spec_id`), FOREIGN KEY(`task_spec_id`) REFERENCES `TaskSpec`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_TaskIdInfo_task_spec_id` ON `TaskIdInfo` (`task_spec_id`)");
        // Here task_spec_id alone is the key, so a task has at most one progress row and no extra
        // index is needed.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TaskProgress` (`task_spec_id` TEXT NOT NULL, `progress` BLOB NOT NULL, PRIMARY KEY(`task_spec_id`), FOREIGN KEY(`task_spec_id`) REFERENCES `TaskSpec`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // Room's bookkeeping table; its single row stores the same identity hash that is passed to
        // RoomOpenHelper below, which compares the two on later opens.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7454e3abcc4b4f978237f9102baf7e79')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the four entity tables are dropped here; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `TaskSpec`");
        _db.execSQL("DROP TABLE IF EXISTS `TaskTag`");
        _db.execSQL("DROP TABLE IF EXISTS `TaskIdInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `TaskProgress`");
        if (mCallbacks != null) {
          // Only a null check is made on each registered callback here.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).getClass();
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          // Only a null check is made on each registered callback here.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).getClass();
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Records the opened connection in the base class field before the tracker and callbacks
        // run.
        mDatabase = _db;
        // SQLite leaves foreign key enforcement off for each new connection, so without this the
        // CASCADE clauses on the child tables would not act.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up change tracking on this connection for the tables named in
        // createInvalidationTracker.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            // Unlike create and drop, open forwards the database to each registered callback.
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes any FTS sync triggers before migration runs, although this schema declares no
        // FTS tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected shape of each table and compares it with what TableInfo.read finds
        // in the file. The first table that differs ends the check with a message holding both
        // descriptions, and later tables are not read.
        final HashMap<String, TableInfo.Column> _columnsTaskSpec = new HashMap<String, TableInfo.Column>(16);
        // The fourth argument is the column's 1-based place in the primary key, with 0 meaning not
        // part of it; id is the only key column here.
        _columnsTaskSpec.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSpec.put("tasker_class_name", new TableInfo.Column("tasker_class_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSpec.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSpec.put("input", new TableInfo.Column("input", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSpec.put("output", new TableInfo.Column("output", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSpec.put("run_attempt_count", new TableInfo.Column("run_attempt_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSpec.put("max_attempt_count", new TableInfo.Column("max_attempt_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSpec.put("is_retry", new TableInfo.Column("is_retry", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSpec.put("is_manual_retry", new TableInfo.Column("is_manual_retry", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSpec.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // category is the only column in this table expected to allow null, matching the CREATE
        // statement.
        _columnsTaskSpec.put("category", new TableInfo.Column("category", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSpec.put("create_at", new TableInfo.Column("create_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSpec.put("scheduled_at", new TableInfo.Column("scheduled_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSpec.put("start_at", new TableInfo.Column("start_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSpec.put("finished_at", new TableInfo.Column("finished_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSpec.put("update_at", new TableInfo.Column("update_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // TaskSpec has no foreign keys and no named index; its primary key is not listed as an
        // index.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTaskSpec = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTaskSpec = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTaskSpec = new TableInfo("TaskSpec", _columnsTaskSpec, _foreignKeysTaskSpec, _indicesTaskSpec);
        final TableInfo _existingTaskSpec = TableInfo.read(_db, "TaskSpec");
        if (!_infoTaskSpec.equals(_existingTaskSpec)) {
          return new RoomOpenHelper.ValidationResult(false, "TaskSpec(com.zalrolix.taskmanager.impl.model.TaskSpec).\n"
                  + " Expected:\n" + _infoTaskSpec + "\n"
                  + " Found:\n" + _existingTaskSpec);
        }
        final HashMap<String, TableInfo.Column> _columnsTaskTag = new HashMap<String, TableInfo.Column>(2);
        _columnsTaskTag.put("tag", new TableInfo.Column("tag", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // Position 2 after tag's 1 matches the order in PRIMARY KEY(tag, task_spec_id); swapping
        // the numbers would fail validation.
        _columnsTaskTag.put("task_spec_id", new TableInfo.Column("task_spec_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTaskTag = new HashSet<TableInfo.ForeignKey>(1);
        // The arguments are the parent table, the ON DELETE and ON UPDATE actions, then child and
        // parent columns paired by position.
        _foreignKeysTaskTag.add(new TableInfo.ForeignKey("TaskSpec", "CASCADE", "CASCADE", Arrays.asList("task_spec_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesTaskTag = new HashSet<TableInfo.Index>(1);
        // false marks the index as not unique, and ASC is the expected sort order of its single
        // column.
        _indicesTaskTag.add(new TableInfo.Index("index_TaskTag_task_spec_id", false, Arrays.asList("task_spec_id"), Arrays.asList("ASC")));
        final TableInfo _infoTaskTag = new TableInfo("TaskTag", _columnsTaskTag, _foreignKeysTaskTag, _indicesTaskTag);
        final TableInfo _existingTaskTag = TableInfo.read(_db, "TaskTag");
        if (!_infoTaskTag.equals(_existingTaskTag)) {
          return new RoomOpenHelper.ValidationResult(false, "TaskTag(com.zalrolix.taskmanager.impl.model.TaskTag).\n"
                  + " Expected:\n" + _infoTaskTag + "\n"
                  + " Found:\n" + _existingTaskTag);
        }
        final HashMap<String, TableInfo.Column> _columnsTaskIdInfo = new HashMap<String, TableInfo.Column>(2);
        _columnsTaskIdInfo.put("task_id", new TableInfo.Column("task_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskIdInfo.put("task_spec_id", new TableInfo.Column("task_spec_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTaskIdInfo = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysTaskIdInfo.add(new TableInfo.ForeignKey("TaskSpec", "CASCADE", "CASCADE", Arrays.asList("task_spec_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesTaskIdInfo = new HashSet<TableInfo.Index>(1);
        _indicesTaskIdInfo.add(new TableInfo.Index("index_TaskIdInfo_task_spec_id", false, Arrays.asList("task_spec_id"), Arrays.asList("ASC")));
        final TableInfo _infoTaskIdInfo = new TableInfo("TaskIdInfo", _columnsTaskIdInfo, _foreignKeysTaskIdInfo, _indicesTaskIdInfo);
        final TableInfo _existingTaskIdInfo = TableInfo.read(_db, "TaskIdInfo");
        if (!_infoTaskIdInfo.equals(_existingTaskIdInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "TaskIdInfo(com.zalrolix.taskmanager.impl.model.TaskIdInfo).\n"
                  + " Expected:\n" + _infoTaskIdInfo + "\n"
                  + " Found:\n" + _existingTaskIdInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsTaskProgress = new HashMap<String, TableInfo.Column>(2);
        _columnsTaskProgress.put("task_spec_id", new TableInfo.Column("task_spec_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskProgress.put("progress", new TableInfo.Column("progress", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTaskProgress = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysTaskProgress.add(new TableInfo.ForeignKey("TaskSpec", "CASCADE", "CASCADE", Arrays.asList("task_spec_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesTaskProgress = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTaskProgress = new TableInfo("TaskProgress", _columnsTaskProgress, _foreignKeysTaskProgress, _indicesTaskProgress);
        final TableInfo _existingTaskProgress = TableInfo.read(_db, "TaskProgress");
        if (!_infoTaskProgress.equals(_existingTaskProgress)) {
          return new RoomOpenHelper.ValidationResult(false, "TaskProgress(com.zalrolix.taskmanager.impl.model.TaskProgress).\n"
                  + " Expected:\n" + _infoTaskProgress + "\n"
                  + " Found:\n" + _existingTaskProgress);
        }
        // All four tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "7454e3abcc4b4f978237f9102baf7e79", "3ef82da1cda24c59c1fef28756b09560");
    // The helper gets the caller's context and database name, with the RoomOpenHelper above as its
    // callback, so every create, upgrade and open passes through the delegate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory taken from the configuration decides which concrete SQLite helper is built.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so only the four named tables are observed for
    // changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "TaskSpec","TaskTag","TaskIdInfo","TaskProgress");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the configuration allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Postpones foreign key checks until commit, so deleting parents before children cannot fail
      // partway through; the cascade would empty the child tables anyway once the TaskSpec rows
      // are gone.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `TaskSpec`");
      _db.execSQL("DELETE FROM `TaskTag`");
      _db.execSQL("DELETE FROM `TaskIdInfo`");
      _db.execSQL("DELETE FROM `TaskProgress`");
      super.setTransactionSuccessful();
    } finally {
      // Runs even when a delete throws; the checkpoint then folds the write-ahead log into the
      // main file before space is reclaimed.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open, for example when this method is called from within one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Keys are the DAO interfaces and values the converter classes each implementation reports,
    // for the base class to match against the converters it was given.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(TaskSpecDao.class, TaskSpecDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DependencyDao.class, DependencyDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TagDao.class, TagDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ProgressDao.class, ProgressDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SystemIdInfoDao.class, SystemIdInfoDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs or auto migrations are declared, so this set and the list below are
    // both empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList();
  }

  @Override
  public TaskSpecDao taskSpecDao() {
    // Double-checked creation: once the DAO is built, the unlocked read returns it without
    // locking, and the second check under the lock stops two threads from each creating one. All
    // five accessors lock on this same object.
    if (taskDao != null) {
      return taskDao;
    } else {
      synchronized(this) {
        if(taskDao == null) {
          taskDao = new TaskSpecDao_Impl(this);
        }
        return taskDao;
      }
    }
  }

  @Override
  public DependencyDao dependencyDao() {
    // Same lazy, single-instance pattern as taskSpecDao(), holding a DependencyDao_Impl.
    if (taskTagDao != null) {
      return taskTagDao;
    } else {
      synchronized(this) {
        if(taskTagDao == null) {
          taskTagDao = new DependencyDao_Impl(this);
        }
        return taskTagDao;
      }
    }
  }

  @Override
  public TagDao tagDao() {
    // The TagDao implementation is held in the field named taskSpecDao.
    if (taskSpecDao != null) {
      return taskSpecDao;
    } else {
      synchronized(this) {
        if(taskSpecDao == null) {
          taskSpecDao = new TagDao_Impl(this);
        }
        return taskSpecDao;
      }
    }
  }

  @Override
  public ProgressDao progressDao() {
    if (taskProgressDao != null) {
      return taskProgressDao;
    } else {
      synchronized(this) {
        if(taskProgressDao == null) {
          // Created once and reused for the life of this database object.
          taskProgressDao = new ProgressDao_Impl(this);
        }
        return taskProgressDao;
      }
    }
  }

  @Override
  public SystemIdInfoDao systemIdInfoDao() {
    // Same lazy, single-instance pattern, holding a SystemIdInfoDao_Impl.
    if (taskIdInfoDao != null) {
      return taskIdInfoDao;
    } else {
      synchronized(this) {
        if(taskIdInfoDao == null) {
          taskIdInfoDao = new SystemIdInfoDao_Impl(this);
        }
        return taskIdInfoDao;
      }
    }
  }
}

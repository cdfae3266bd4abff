/*
 * Holds a Room database handle for the dependency DAO; it runs no queries and declares no type
 * converters.
 */
package dao;

import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.List;

public final class DependencyDao_Impl implements DependencyDao {
  private final RoomDatabase __db;

  public DependencyDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

/*
 * Implements the shipping-address Room database with one table, shippingaddress. Room calls
 * createOpenHelper when the database is first opened; a fresh file gets createAllTables, every
 * open runs onValidateSchema against the live table, and onOpen then stores the connection and
 * starts invalidation tracking. The identity hash written into room_master_table must equal the
 * first hash given to RoomOpenHelper, or opening fails. The same class also clears the table and
 * lazily builds the AddressDao.
 */
package com.jallator.shippingaddress.data.database;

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

import dao.AddressDao;
import dao.AddressDao_Impl;

public final class ShippingAddressDatabase_Impl extends ShippingAddressDatabase {
    /**
     * Cached DAO for this database instance; volatile so a thread reading it outside the lock in
     * getAddressDao sees a fully built object.
     */
    private volatile AddressDao_Impl addressDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Schema version 1; the builder in ShippingAddressDatabase adds no migrations, so raising
        // this on a device holding version 1 makes Room fail the open.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Runs only for a new database file; the five INTEGER columns are NOT NULL, so
                // every row must carry values for them.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `shippingaddress` (`id` TEXT NOT NULL, `email` TEXT, `phone` TEXT, `firstName` TEXT, `lastName` TEXT, `displayName` TEXT, `streetNumber` TEXT, `zipCode` TEXT, `city` TEXT, `state` TEXT, `county` TEXT, `country` TEXT, `address1` TEXT, `address2` TEXT, `address3` TEXT, `inmate` TEXT, `via` TEXT, `hidden` TEXT, `numeroCivico` TEXT, `referredOtherText` TEXT, `isPrisonAddress` INTEGER NOT NULL, `isDefault` INTEGER NOT NULL, `lastUsed` INTEGER NOT NULL, `referredFromId` INTEGER NOT NULL, `finish_correctional_facility` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Records the schema identity in the single master row; later opens read it back
                // and compare it with the first hash passed below.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b05b95dde6252d78c98058d7cb761f17')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `shippingaddress`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).getClass();
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).getClass();
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The live connection is stored first so Room operations made from the onOpen
                // callbacks below can use it; internalInitInvalidationTracker prepares the change
                // tracking that createInvalidationTracker's observers depend on.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes full-text-search sync triggers before a migration runs; this schema has
                // no FTS tables, so none are found.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            // Builds the expected TableInfo and compares it with TableInfo.read of the real table;
            // a difference in a column's name, type, not-null flag or primary key position gives a
            // failed result printing both layouts, which RoomOpenHelper turns into an exception. A
            // device table whose lastUsed column allowed null would fail here.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                final HashMap<String, TableInfo.Column> _columnsShippingAddress = new HashMap<String, TableInfo.Column>(25);
                // Only id has primary key position 1. Only id and the five INTEGER columns are
                // marked not null. This matches PRIMARY KEY(id) and the NOT NULL clauses in CREATE
                // TABLE.
                _columnsShippingAddress.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShippingAddress.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShippingAddress.put("phone", new TableInfo.Column("phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShippingAddress.put("firstName", new TableInfo.Column("firstName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShippingAddress.put("lastName", new TableInfo.Column("lastName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShippingAddress.put("displayName", new TableInfo.Column("displayName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShippingAddress.put("streetNumber", new TableInfo.Column("streetNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShippingAddress.put("zipCode", new TableInfo.Column("zipCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShippingAddress.put("city", new TableInfo.Column("city", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShippingAddress.put("state", new TableInfo.Column("state", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShippingAddress.put("county", new TableInfo.Column("county", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShippingAddress.put("country", new TableInfo.Column("country", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShippingAddress.put("address1", new TableInfo.Column("address1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShippingAddress.put("address2", new TableInfo.Column("address2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShippingAddress.put("address3", new TableInfo.Column("address3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShippingAddress.put("inmate", new TableInfo.Column("inmate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShippingAddress.put("via", new TableInfo.Column("via", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShippingAddress.put("hidden", new TableInfo.Column("hidden", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShippingAddress.put("numeroCivico", new TableInfo.Column("numeroCivico", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShippingAddress.put("referredOtherText", new TableInfo.Column("referredOtherText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShippingAddress.put("isPrisonAddress", new TableInfo.Column("isPrisonAddress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShippingAddress.put("isDefault", new TableInfo.Column("isDefault", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShippingAddress.put("lastUsed", new TableInfo.Column("lastUsed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShippingAddress.put("referredFromId", new TableInfo.Column("referredFromId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShippingAddress.put("finish_correctional_facility", new TableInfo.Column("finish_correctional_facility", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // The empty sets mean the table is expected to have no foreign keys and no
                // indices.
                final HashSet _foreignKeysShippingAddress = new HashSet(0);
                final HashSet _indicesShippingAddress = new HashSet(0);
                final TableInfo _infoShippingAddress = new TableInfo("shippingaddress", _columnsShippingAddress, _foreignKeysShippingAddress, _indicesShippingAddress);
                final TableInfo _existingShippingAddress = TableInfo.read(_db, "shippingaddress");
                if (!_infoShippingAddress.equals(_existingShippingAddress)) {
                    return new RoomOpenHelper.ValidationResult(false, "shippingaddress(com.jallator.shippingaddress.entity.ShippingAddress).\n"
                            + " Expected:\n" + _infoShippingAddress + "\n"
                            + " Found:\n" + _existingShippingAddress);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "b05b95dde6252d78c98058d7cb761f17", "091bfda56286fc93f2bd1d89f3eecafa");
        // Wraps the Room callback in a SupportSQLite configuration under config.name, which is
        // databaseName from ShippingAddressDatabase, and lets the configured factory build the
        // helper.
        final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
        _sqliteConfigBuilder.name(config.name);
        _sqliteConfigBuilder.callback(_openCallback);
        return config.sqliteOpenHelperFactory.create(_sqliteConfigBuilder.build());
    }

    /**
     * Registers shippingaddress as the only observed table, with no views or FTS shadow tables, so
     * observers of that table are notified after writes to it.
     */
    @Override
    public InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTables = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTables, _viewTables, "shippingaddress"
        );
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread, since the builder here does not allow main-thread queries and
        // the delete, checkpoint and VACUUM below block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `shippingaddress`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, a full WAL checkpoint copies logged pages into the main
            // file so VACUUM can reclaim the freed space.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so it is skipped while a caller still
            // holds an outer transaction that endTransaction above did not close.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return Arrays.asList(new Migration[0]);
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    /**
     * Lets Room check that each type converter the DAO reports as required was supplied to the
     * builder; the list comes from AddressDao_Impl.
     */
    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        _typeConvertersMap.put(AddressDao.class, AddressDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public AddressDao getAddressDao() {
        // Same double-checked pattern as ShippingAddressDatabase.getInstance, but locking on this,
        // so each database instance owns one DAO.
        if (addressDao != null) {
            return addressDao;
        } else {
            synchronized (this) {
                if (addressDao == null) {
                    addressDao = new AddressDao_Impl(this);
                }
                return addressDao;
            }
        }
    }
}

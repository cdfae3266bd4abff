package com.jallator.shippingaddress.data.database;

import b2.e_2;
import b2.f;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import dao.AddressDao;
import dao.AddressDao_Impl;

import w1.h_2;
import w1.o_2;
import w1.t_2;

public final class ShippingAddressDatabase_Impl extends ShippingAddressDatabase {
    private volatile AddressDao_Impl addressDao;

    @Override
    public f createOpenHelper(h_2 config) {
        final t_2 _openCallback = new t_2(config, new t_2.a_2(1) {
            @Override
            public void createAllTables(b2.e_2 _db) {
                // This statement, the column map in onValidateSchema and the identity hash
                // describe the same schema. Changing a column in one place without the others
                // makes validation fail when the database opens.
                _db.f("CREATE TABLE IF NOT EXISTS `shippingaddress` (`id` TEXT NOT NULL, `email` TEXT, `phone` TEXT, `firstName` TEXT, `lastName` TEXT, `displayName` TEXT, `streetNumber` TEXT, `zipCode` TEXT, `city` TEXT, `state` TEXT, `county` TEXT, `country` TEXT, `address1` TEXT, `address2` TEXT, `address3` TEXT, `inmate` TEXT, `via` TEXT, `hidden` TEXT, `numeroCivico` TEXT, `referredOtherText` TEXT, `isPrisonAddress` INTEGER NOT NULL, `isDefault` INTEGER NOT NULL, `lastUsed` INTEGER NOT NULL, `referredFromId` INTEGER NOT NULL, `finish_correctional_facility` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.f("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The hash stored here must equal the first hash passed to the open callback
                // below.
                _db.f("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b05b95dde6252d78c98058d7cb761f17')");
            }

            @Override
            public void dropAllTables(b2.e_2 _db) {
                _db.f("DROP TABLE IF EXISTS `shippingaddress`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).getClass();
                    }
                }
            }

            @Override
            public void onCreate(b2.e_2 _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).getClass();
                    }
                }
            }

            @Override
            public void onOpen(b2.e_2 _db) {
                // The database is stored and the invalidation tracker set up before the callbacks
                // run, so the callbacks see an initialized tracker.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).a(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(b2.e_2 _db) {
                y1.b_2.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(b2.e_2 _db) {
            }

            @Override
            public t_2.b_2 onValidateSchema(b2.e_2 _db) {
                // The capacity of 25 matches the 25 columns of the shippingaddress table.
                final HashMap<String, y1.e_2.a_2> _columnsShippingAddress = new HashMap<String, y1.e_2.a_2>(25);
                // Only id has 1 in the first argument. Only id and the five INTEGER columns are
                // marked true. This matches PRIMARY KEY(id) and the NOT NULL clauses in CREATE
                // TABLE.
                _columnsShippingAddress.put("id", new y1.e_2.a_2(1, "id", "TEXT", null, true, 1));
                _columnsShippingAddress.put("email", new y1.e_2.a_2(0, "email", "TEXT", null, false, 1));
                _columnsShippingAddress.put("phone", new y1.e_2.a_2(0, "phone", "TEXT", null, false, 1));
                _columnsShippingAddress.put("firstName", new y1.e_2.a_2(0, "firstName", "TEXT", null, false, 1));
                _columnsShippingAddress.put("lastName", new y1.e_2.a_2(0, "lastName", "TEXT", null, false, 1));
                _columnsShippingAddress.put("displayName", new y1.e_2.a_2(0, "displayName", "TEXT", null, false, 1));
                _columnsShippingAddress.put("streetNumber", new y1.e_2.a_2(0, "streetNumber", "TEXT", null, false, 1));
                _columnsShippingAddress.put("zipCode", new y1.e_2.a_2(0, "zipCode", "TEXT", null, false, 1));
                _columnsShippingAddress.put("city", new y1.e_2.a_2(0, "city", "TEXT", null, false, 1));
                _columnsShippingAddress.put("state", new y1.e_2.a_2(0, "state", "TEXT", null, false, 1));
                _columnsShippingAddress.put("county", new y1.e_2.a_2(0, "county", "TEXT", null, false, 1));
                _columnsShippingAddress.put("country", new y1.e_2.a_2(0, "country", "TEXT", null, false, 1));
                _columnsShippingAddress.put("address1", new y1.e_2.a_2(0, "address1", "TEXT", null, false, 1));
                _columnsShippingAddress.put("address2", new y1.e_2.a_2(0, "address2", "TEXT", null, false, 1));
                _columnsShippingAddress.put("address3", new y1.e_2.a_2(0, "address3", "TEXT", null, false, 1));
                _columnsShippingAddress.put("inmate", new y1.e_2.a_2(0, "inmate", "TEXT", null, false, 1));
                _columnsShippingAddress.put("via", new y1.e_2.a_2(0, "via", "TEXT", null, false, 1));
                _columnsShippingAddress.put("hidden", new y1.e_2.a_2(0, "hidden", "TEXT", null, false, 1));
                _columnsShippingAddress.put("numeroCivico", new y1.e_2.a_2(0, "numeroCivico", "TEXT", null, false, 1));
                _columnsShippingAddress.put("referredOtherText", new y1.e_2.a_2(0, "referredOtherText", "TEXT", null, false, 1));
                _columnsShippingAddress.put("isPrisonAddress", new y1.e_2.a_2(0, "isPrisonAddress", "INTEGER", null, true, 1));
                _columnsShippingAddress.put("isDefault", new y1.e_2.a_2(0, "isDefault", "INTEGER", null, true, 1));
                _columnsShippingAddress.put("lastUsed", new y1.e_2.a_2(0, "lastUsed", "INTEGER", null, true, 1));
                _columnsShippingAddress.put("referredFromId", new y1.e_2.a_2(0, "referredFromId", "INTEGER", null, true, 1));
                _columnsShippingAddress.put("finish_correctional_facility", new y1.e_2.a_2(0, "finish_correctional_facility", "INTEGER", null, true, 1));
                final HashSet _foreignKeysShippingAddress = new HashSet(0);
                final HashSet _indicesShippingAddress = new HashSet(0);
                final y1.e_2 _infoShippingAddress = new y1.e_2("shippingaddress", _columnsShippingAddress, _foreignKeysShippingAddress, _indicesShippingAddress);
                final y1.e_2 _existingShippingAddress = y1.e_2.read(_db, "shippingaddress");
                // Any difference between the expected description and the one read from the file
                // fails validation. The message includes both so the mismatch can be seen.
                if (!_infoShippingAddress.equals(_existingShippingAddress)) {
                    return new t_2.b_2(false, "shippingaddress(com.jallator.shippingaddress.entity.ShippingAddress).\n"
                            + " Expected:\n" + _infoShippingAddress + "\n"
                            + " Found:\n" + _existingShippingAddress);
                }
                return new t_2.b_2(true, null);
            }
        }, "b05b95dde6252d78c98058d7cb761f17", "091bfda56286fc93f2bd1d89f3eecafa");
        final f.b_2.a_2 _sqliteConfigBuilder = f.b_2.builder(config.b);
        _sqliteConfigBuilder.b = config.c;
        _sqliteConfigBuilder.c = _openCallback;
        return config.a.a(_sqliteConfigBuilder.a());
    }

    @Override
    public o_2 createInvalidationTracker() {
        final HashMap<String, String> _shadowTables = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // The tracker is given only the shippingaddress table, with no shadow or view tables.
        return new o_2(this, _shadowTables, _viewTables, "shippingaddress"
        );
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final b2.e_2 _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The delete runs inside a transaction, so nothing is committed if it throws before
            // setTransactionSuccessful.
            super.beginTransaction();
            _db.f("DELETE FROM `shippingaddress`");
            super.setTransactionSuccessful();
        } finally {
            // The transaction is ended first. The checkpoint and VACUUM then run even when the
            // delete failed, because SQLite refuses VACUUM inside an open transaction.
            super.endTransaction();
            _db.a0("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.h0()) {
                _db.f("VACUUM");
            }
        }
    }

    @Override
    public List<x1.b_2> getAutoMigrations(Map<Class<? extends x1.a_2>, x1.a_2> autoMigrationSpecs) {
        // No auto-migrations or migration specs are declared, so a schema change is never migrated
        // automatically.
        return Arrays.asList(new x1.b_2[0]);
    }

    @Override
    public Set<Class<? extends x1.a_2>> getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        _typeConvertersMap.put(AddressDao.class, AddressDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public AddressDao getAddressDao() {
        // The volatile field lets the unlocked fast path see a fully built DAO. The lock and
        // second null check keep it to one AddressDao_Impl per database instance.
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

/*
 * Holds one process-wide Room database for shipping addresses, opened lazily from the application
 * context, and exposes its address DAO.
 */
package com.jallator.shippingaddress.data.database;

import java.util.Objects;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.alnoro.jallator.AppContext;

import dao.AddressDao;

public abstract class ShippingAddressDatabase extends RoomDatabase {
    public static final String databaseName = AppContext.getAppName().clientName + "-shippingAddress-db";
    public static volatile ShippingAddressDatabase instance;

    /**
     * Double-checked locking: the volatile read skips the lock once the database is set, and the
     * second check inside the lock stops two threads from each building one.
     */
    public static ShippingAddressDatabase getInstance() {
        if (Objects.isNull(instance)) {
            synchronized (ShippingAddressDatabase.class) {
                if (Objects.isNull(instance)) {
                    instance = (ShippingAddressDatabase) Room.databaseBuilder(AppContext.getApplication(), ShippingAddressDatabase.class, databaseName).build();
                }
            }
        }
        return instance;
    }

    public abstract AddressDao getAddressDao();
}

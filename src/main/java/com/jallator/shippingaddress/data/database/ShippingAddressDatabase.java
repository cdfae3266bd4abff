package com.jallator.shippingaddress.data.database;

import java.util.Objects;

import app.AppContext;

import dao.AddressDao;

import w1.q_2;
import w1.r;

public abstract class ShippingAddressDatabase extends r {
    /**
     * The file name starts with the client name, so different client names never share a database
     * file.
     */
    public static final String databaseName = AppContext.getAppName().clientName + "-shippingAddress-db";
    public static ShippingAddressDatabase instance;

    /**
     * The database is built on the first call. The second null check inside the class lock stops a
     * thread that waited on the lock from building another instance.
     */
    public static ShippingAddressDatabase getInstance() {
        if (Objects.isNull(instance)) {
            synchronized (ShippingAddressDatabase.class) {
                if (Objects.isNull(instance)) {
                    instance = (ShippingAddressDatabase) q_2.databaseBuilder(AppContext.getApplication(), ShippingAddressDatabase.class, databaseName).b();
                }
            }
        }
        return instance;
    }

    public abstract AddressDao getAddressDao();
}

package com.alnoro.jallator.info;

import com.alnoro.jallator.tools.AppPreferences;
import com.jallator.shippingaddress.data.database.ShippingAddressDatabase;
import com.jallator.shippingaddress.entity.ShippingAddress;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

/** The signed-in customer: email and address book. */
public final class AppInfo {

    /** The address book as last read by getAddressBook. */
    public static List<ShippingAddress> addressBook = new ArrayList<>();

    private AppInfo() {
    }

    public static String getEmail() {
        return AppPreferences.instance().getString("email", null);
    }

    /** Reads the customer's saved addresses from the local database (off the main thread) and keeps them. */
    public static List<ShippingAddress> getAddressBook() {
        addressBook = Single.fromCallable(() -> ShippingAddressDatabase.getInstance().getAddressDao().getAll())
                .subscribeOn(Schedulers.io()).blockingGet();
        return addressBook;
    }
}

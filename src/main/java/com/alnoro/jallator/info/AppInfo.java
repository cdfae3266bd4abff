package com.alnoro.jallator.info;

import android.text.TextUtils;

import com.alnoro.jallator.AppContext;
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

    /** Signed in: the app holds a session key. */
    public static boolean hasLogin() {
        return !TextUtils.isEmpty(AppContext.getSessionKey());
    }

    /** The app's version name, as installed. */
    public static String getVersionName() {
        try {
            return AppContext.getApplication().getPackageManager().getPackageInfo(AppContext.getApplication().getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** Reprints the customer may still ask for, as the account last told. */
    public static int getRemainReprintCount() {
        return AppPreferences.instance().getInt("remain_reprint_count", 0);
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

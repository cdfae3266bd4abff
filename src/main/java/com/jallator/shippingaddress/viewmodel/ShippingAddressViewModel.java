/*
 * Holds the current shipping address in LiveData and runs the server calls. Each call passes
 * through checked, which fails any reply that is not a success, and then through run. run
 * subscribes on the IO scheduler, delivers on the main thread and posts any error text to message.
 * verify fills AddressState from the reply; upload and delete also write the local database on the
 * IO thread before the caller's callback runs. Subscriptions are collected and disposed when the
 * view model is cleared.
 */
package com.jallator.shippingaddress.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.jallator.shippingaddress.AddressApiStore;
import com.jallator.shippingaddress.data.database.ShippingAddressDatabase;
import com.jallator.shippingaddress.entity.ShippingAddress;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

import api.ApiClientHolder;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;
import q5.AddressState;
import t5.AddressItem;
import t5.AddressOption;

/** The address the pages work on, and its trips to the server and the local database. */
public class ShippingAddressViewModel extends ViewModel {

    /**
     * Starts from an empty address, so getAddress has a value before anything is saved.
     */
    public final MutableLiveData<ShippingAddress> addressLiveData = new MutableLiveData<>(new ShippingAddress());
    /** A failure to tell the user. */
    public final MutableLiveData<String> message = new MutableLiveData<>();
    public String shippingType;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public ShippingAddress getAddress() {
        return addressLiveData.getValue();
    }

    public void saveAddress(ShippingAddress address) {
        // setValue has to be called on the main thread; applyAddress and the reply handlers of run
        // call it there.
        addressLiveData.setValue(address);
    }

    private static AddressApiStore api() {
        return ApiClientHolder.getService(AddressApiStore.class);
    }

    /**
     * Has the server check and complete the address. AddressState takes the fields it found wrong
     * and the facilities at the address (none once one was picked); the completed address is saved.
     */
    public void verify(ShippingAddress address, Runnable done) {
        String candidates = AddressState.currentAddress == null ? "10" : "0";
        run(checked(api().smartStreetAddressValidate(address.lastName, address.address1, address.address2, address.city,
                address.state, address.zipCode, "strict", address.inmate, candidates)), reply -> {
            // Runs on the main thread after checked has passed. The error set is replaced rather
            // than merged, and names that Option.of does not map are dropped.
            AddressState.getErrorOptionEnums().clear();
            JSONArray errors = reply.optJSONArray("errors");
            for (int i = 0; errors != null && i < errors.length(); i++) {
                AddressOption.Option option = AddressOption.Option.of(errors.optString(i));
                if (option != null) {
                    AddressState.getErrorOptionEnums().add(option);
                }
            }
            ArrayList<AddressItem> facilities = new ArrayList<>();
            JSONArray list = reply.optJSONArray("candidates");
            for (int i = 0; list != null && i < list.length(); i++) {
                // An entry that is not an object throws JSONException. The subscriber sends it to
                // the error handler, so message is set and done is not run.
                JSONObject c = list.getJSONObject(i);
                AddressItem item = new AddressItem();
                item.name = c.optString("name");
                item.address1 = c.optString("address1");
                item.address2 = c.optString("address2");
                item.city = c.optString("city");
                item.state = c.optString("state");
                item.zipCode = c.optString("zipcode");
                item.isPrison = c.optBoolean("prison");
                facilities.add(item);
            }
            // Replaced even when the reply has no candidates, which leaves an empty list.
            AddressState.addressList = facilities;
            JSONObject completed = reply.optJSONObject("address");
            if (completed != null) {
                // optString with a fallback keeps the user's value for any key the completed
                // object lacks; for example, a reply address holding only "zipcode" changes only
                // the zip.
                address.address1 = completed.optString("address1", address.address1);
                address.address2 = completed.optString("address2", address.address2);
                address.city = completed.optString("city", address.city);
                address.state = completed.optString("state", address.state);
                address.zipCode = completed.optString("zipcode", address.zipCode);
            }
            // The caller's object is changed in place and then becomes the LiveData value.
            saveAddress(address);
            done.run();
        });
    }

    /** Stores the address on the server, then keeps the server's copy (with its id) in the database. */
    public void upload(ShippingAddress address, Runnable done) {
        // Stamped before the request, so the time is also stored in the database row.
        address.lastUsed = System.currentTimeMillis();
        run(checked(api().updateAddress(address.id, address.firstName, address.lastName, address.inmate, address.address1,
                address.address2, address.address3, address.via, address.city, address.county, address.state,
                address.country, address.zipCode, address.phone, address.numeroCivico, address.referredFromId,
                address.referredOtherText, address.finish_correctional_facility)).map(reply -> {
            // Runs in map on the IO thread, which keeps the insert off the main thread. If the
            // reply has no address id, this throws, the insert is skipped and the failure lands in
            // message.
            address.id = reply.getJSONObject("address").getString("id");
            ShippingAddressDatabase.getInstance().getAddressDao().insert(address);
            return reply;
        }), reply -> done.run());
    }

    /** Deletes the address on the server and from the database. */
    public void delete(ShippingAddress address, Runnable done) {
        run(checked(api().delAddress(address.id)).map(reply -> {
            // Runs only after the server reported success, so a failed server delete keeps the
            // row.
            ShippingAddressDatabase.getInstance().getAddressDao().delete(address);
            return reply;
        }), reply -> done.run());
    }

    /** A reply that is not a success fails the call with the server's error. */
    private static Observable<JSONObject> checked(Observable<JSONObject> call) {
        return call.map(reply -> {
            // Anything but the exact string "success" fails, including a reply without a result
            // key.
            if (!"success".equals(reply.optString("result"))) {
                throw new IOException(reply.optString("error"));
            }
            return reply;
        });
    }

    /** Runs the call off the main thread; its failure becomes the message. */
    private void run(Observable<JSONObject> call, Consumer<JSONObject> onReply) {
        disposables.add(call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onReply, e -> message.setValue(String.valueOf(e.getMessage()))));
    }

    @Override
    protected void onCleared() {
        // Disposes every subscription, so replies that arrive afterwards run no callbacks.
        disposables.clear();
    }
}

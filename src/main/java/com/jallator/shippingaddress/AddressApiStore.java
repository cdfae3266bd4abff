/*
 * Declares the customer shipping-address endpoints as a Retrofit service. Every method sends a
 * form-encoded POST whose @Field names become the body keys; a null argument leaves its key out.
 * The reply is read as a JSONObject, so the Retrofit instance needs a converter for that type.
 * Observable methods need an RxJava 3 call adapter and send nothing until subscribed, while Call
 * methods run only on execute or enqueue. Paths start with a slash, so Retrofit resolves them
 * against the host root.
 */
package com.jallator.shippingaddress;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import io.reactivex.rxjava3.core.Observable;

public interface AddressApiStore {

    @FormUrlEncoded
    @POST("/api/customer.get_all_addresses")
    Observable<JSONObject> getAddressList(
            @Field("country") String country
    );

    @FormUrlEncoded
    @POST("/api/customer.delete_address")
    Observable<JSONObject> delAddress(
            @Field("id") String id
    );

    @FormUrlEncoded
    @POST("/api/customer.set_referred_from")
    Observable<JSONObject> setReferredFrom(
            @Field("referred_from_id") String referred_from_id,
            @Field("other") String other
    );

    /**
     * Int parameters go out as decimal text, so referredFromId 0 is sent as "0"; the keys
     * referredFromId and referredFromOtherText are camelCase, unlike referred_from_id in
     * setReferredFrom.
     */
    @FormUrlEncoded
    @POST("/api/customer.update_address")
    Observable<JSONObject> updateAddress(
            @Field("id") String id,
            @Field("first_name") String first_name,
            @Field("last_name") String last_name,
            @Field("inmate") String inmate,
            @Field("addr1") String addr1,
            @Field("addr2") String addr2,
            @Field("addr3") String addr3,
            @Field("via") String via,
            @Field("city") String city,
            @Field("county") String county,
            @Field("state") String state,
            @Field("country") String country,
            @Field("zip") String zip,
            @Field("phone") String phone,
            @Field("numero_civico") String numero_civico,
            @Field("referredFromId") int referredFromId,
            @Field("referredFromOtherText") String referredFromOtherText,
            @Field("finish_correctional_facility") int finish_correctional_facility
    );

    @FormUrlEncoded
    @POST("/api/customer.smartystreets_addr_validate")
    Observable<JSONObject> smartStreetAddressValidate(
            @Field("lastname") String lastname,
            @Field("address1") String address1,
            @Field("address2") String address2,
            @Field("city") String city,
            @Field("state") String state,
            @Field("zipcode") String zipcode,
            @Field("match") String match,
            @Field("inmate") String inmate,
            @Field("candidates") String candidates
    );

    /**
     * The zipcode parameter is sent under the key zip, not zipcode as in
     * smartStreetAddressValidate.
     */
    @FormUrlEncoded
    @POST("/api/customer.smartystreets_address_auto_complete")
    Call<JSONObject> smartStreetAddressAutoComplete(
            @Field("address1") String address1,
            @Field("city") String city,
            @Field("state") String state,
            @Field("zip") String zipcode,
            @Field("options") String options
    );

    @FormUrlEncoded
    @POST("/api/customer.get_crafty_clicks")
    Call<JSONObject> getCraftyClicks(
            @Field("postcode") String postcode
    );
}

/*
 * Content provider that shares saved login data. A query on the customer_info path of the
 * package-name-plus-".customerinfo" authority returns a one-row cursor with four values read from
 * the pref_autologin shared preferences. insert, update, delete and getType change nothing and
 * return null or 0.
 */
package com.alnoro.wrenda.commonlibrary.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class BaseCustomerInfoProvider extends ContentProvider {

    /**
     * The matcher is static, so it is shared by every instance, and each provider's onCreate adds
     * its path to it.
     */
    public static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    public final boolean onCreate() {
        // Building the authority from the package name gives each app that includes this provider
        // its own authority. Code 1 is the case that query handles.
        uriMatcher.addURI(getContext().getPackageName() + ".customerinfo", "customer_info", 1);
        return true;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final String getType(Uri uri) {
        return null;
    }


    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        // A URI that does not match gets NO_MATCH. The switch then has no case for it, so query
        // returns null.
        int code = uriMatcher.match(uri);
        switch (code){
            case 1:
                // Without a context, no cursor is built and null is returned.
                if(getContext()!=null){
                    SharedPreferences preferences = getContext().getSharedPreferences("pref_autologin", Context.MODE_PRIVATE);
                    // Keys missing from preferences come back as null values in the row. The
                    // cursor's column names are the same strings as the preference keys.
                    String client_id = preferences.getString("client_id",null);
                    String country = preferences.getString("country",null);
                    String launguage = preferences.getString("launguage",null);
                    String customer_base_id = preferences.getString("customer_base_id",null);
                    cursor = new MatrixCursor(new String[]{"client_id","country","launguage","customer_base_id"});
                    ((MatrixCursor) cursor).addRow(new Object[]{client_id,country,launguage,customer_base_id});
                }
        }
        return cursor;
    }
}

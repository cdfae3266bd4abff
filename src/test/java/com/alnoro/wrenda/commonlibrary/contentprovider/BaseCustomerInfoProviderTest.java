/*
 * Tests that the customer-info content provider answers a query on customer_info with one row
 * holding the four values saved in the pref_autologin preferences, and returns null for any other
 * path.
 */
package com.alnoro.wrenda.commonlibrary.contentprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseCustomerInfoProviderTest {

    @Test
    public void answersAQueryWithTheSavedAutoLoginValues() {
        Context context = ApplicationProvider.getApplicationContext();
        // commit writes synchronously, so the values are in place before the provider reads them.
        context.getSharedPreferences("pref_autologin", Context.MODE_PRIVATE).edit()
                .putString("client_id", "c-17").putString("country", "US")
                .putString("launguage", "en").putString("customer_base_id", "b-9").commit();
        ContentResolver resolver = context.getContentResolver();

        try (Cursor cursor = resolver.query(Uri.parse("content://com.zalrolix.easytiles.ww.customerinfo/customer_info"), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("c-17", cursor.getString(cursor.getColumnIndexOrThrow("client_id")));
            assertEquals("US", cursor.getString(cursor.getColumnIndexOrThrow("country")));
            assertEquals("en", cursor.getString(cursor.getColumnIndexOrThrow("launguage")));
            assertEquals("b-9", cursor.getString(cursor.getColumnIndexOrThrow("customer_base_id")));
        }
        // A path the provider does not match gives a null cursor, not an empty one.
        assertNull(resolver.query(Uri.parse("content://com.zalrolix.easytiles.ww.customerinfo/other"), null, null, null, null));
    }
}

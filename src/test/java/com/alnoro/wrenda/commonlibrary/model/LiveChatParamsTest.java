/*
 * Round-trips a LiveChatParams through a Parcel and checks that equals holds, including when the
 * second argument is null.
 */
package com.alnoro.wrenda.commonlibrary.model;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveChatParamsTest {

    @Test
    public void travelsThroughAParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(new LiveChatParams("SelectPhotoActivity", null, true), 0);
        // Writing advanced the read position, so it is moved back to 0 before reading.
        parcel.setDataPosition(0);
        LiveChatParams back = parcel.readParcelable(LiveChatParams.class.getClassLoader());
        assertEquals(new LiveChatParams("SelectPhotoActivity", null, true), back);
        // recycle hands the Parcel back to the system pool once the test is done with it.
        parcel.recycle();
    }
}

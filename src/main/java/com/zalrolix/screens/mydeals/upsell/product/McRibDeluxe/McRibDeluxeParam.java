/*
 * Holds six boolean options that travel in a Parcel as one byte each, from optionA to optionF.
 */
package com.zalrolix.screens.mydeals.upsell.product.McRibDeluxe;

import android.os.Parcel;
import android.os.Parcelable;

public class McRibDeluxeParam implements Parcelable {

    public boolean optionA = false;
    public boolean optionB = false;
    public boolean optionC = false;
    public boolean optionD = false;
    public boolean optionE = false;
    public boolean optionF = false;

    public McRibDeluxeParam(Parcel in) {
        // Reading must follow the write order in writeToParcel; only a byte of 1 gives true, and
        // any other value gives false.
        optionA = (in.readByte() == 1) ? true : false;
        optionB = (in.readByte() == 1) ? true : false;
        optionC = (in.readByte() == 1) ? true : false;
        optionD = (in.readByte() == 1) ? true : false;
        optionE = (in.readByte() == 1) ? true : false;
        optionF = (in.readByte() == 1) ? true : false;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so this is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag becomes 1 or 0, so an instance takes six bytes.
        dest.writeByte((byte) (optionA ? 1 : 0));
        dest.writeByte((byte) (optionB ? 1 : 0));
        dest.writeByte((byte) (optionC ? 1 : 0));
        dest.writeByte((byte) (optionD ? 1 : 0));
        dest.writeByte((byte) (optionE ? 1 : 0));
        dest.writeByte((byte) (optionF ? 1 : 0));
    }

    /**
     * Android uses this to rebuild instances from a Parcel and to make typed arrays, whose entries
     * start as null.
     */
    public static final Parcelable.Creator<McRibDeluxeParam> CREATOR = new Creator<McRibDeluxeParam>() {

        @Override
        public McRibDeluxeParam[] newArray(int size) {
            return new McRibDeluxeParam[size];
        }

        @Override
        public McRibDeluxeParam createFromParcel(Parcel source) {
            return new McRibDeluxeParam(source);
        }
    };
}

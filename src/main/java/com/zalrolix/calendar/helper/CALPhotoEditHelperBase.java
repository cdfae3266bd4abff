/*
 * ImageMeta stores a photo's edit state as a Parcelable so it can be carried in a Bundle or an
 * Intent. The parcel constructor reads the fields in exactly the order writeToParcel writes them.
 */
package com.zalrolix.calendar.helper;

import android.os.Parcel;
import android.os.Parcelable;

/** How a photo sits in its slot after it was edited. */
public class CALPhotoEditHelperBase {
    /** The photo's zoom (1 fills the slot), its shift as fractions of the slot, its turn in degrees and its flips. */
    public static class ImageMeta implements Parcelable {
        /**
         * Defaults to 1, so a fresh ImageMeta means no zoom.
         */
        public float scale = 1f;
        public float offsetX;
        public float offsetY;
        public int rotation;
        public boolean flipH;
        public boolean flipV;
        public boolean grayscale;

        public ImageMeta() {
        }

        protected ImageMeta(Parcel in) {
            scale = in.readFloat();
            offsetX = in.readFloat();
            offsetY = in.readFloat();
            rotation = in.readInt();
            // Booleans travel as ints, written as 1 or 0; any nonzero value reads back as true.
            flipH = in.readInt() != 0;
            flipV = in.readInt() != 0;
            grayscale = in.readInt() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Adding or reordering a field means changing this method and the parcel constructor
            // together; otherwise every later field reads the wrong value.
            dest.writeFloat(scale);
            dest.writeFloat(offsetX);
            dest.writeFloat(offsetY);
            dest.writeInt(rotation);
            dest.writeInt(flipH ? 1 : 0);
            dest.writeInt(flipV ? 1 : 0);
            dest.writeInt(grayscale ? 1 : 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Parcel uses this to rebuild instances; newArray makes the typed arrays.
         */
        public static final Creator<ImageMeta> CREATOR = new Creator<ImageMeta>() {
            @Override
            public ImageMeta createFromParcel(Parcel in) {
                return new ImageMeta(in);
            }

            @Override
            public ImageMeta[] newArray(int size) {
                return new ImageMeta[size];
            }
        };
    }
}

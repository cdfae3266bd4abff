/*
 * A Parcelable holder for face detection results. writeToParcel writes the faces, the main face
 * and the centre, and the Parcel constructor reads them back in that same order.
 */
package com.zalrolix.fplib.facedetection;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** Faces found in a photo: all of them, the main one and the point to centre on. */
public class WDFaceResult implements Parcelable {
    public ArrayList<RectF> faces = new ArrayList<>();
    public RectF mainFace;
    public PointF center = new PointF(0.5f, 0.5f);

    public WDFaceResult() {
    }

    protected WDFaceResult(Parcel in) {
        // The read order must match the order in writeToParcel, or every following field is read
        // wrong.
        in.readTypedList(faces, RectF.CREATOR);
        // A null main face is written as a null marker and comes back as null.
        mainFace = in.readParcelable(RectF.class.getClassLoader(), RectF.class);
        // The parceled centre replaces the default of (0.5, 0.5).
        center = in.readParcelable(PointF.class.getClassLoader(), PointF.class);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(faces);
        dest.writeParcelable(mainFace, flags);
        dest.writeParcelable(center, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WDFaceResult> CREATOR = new Creator<WDFaceResult>() {
        @Override
        public WDFaceResult createFromParcel(Parcel in) {
            return new WDFaceResult(in);
        }

        @Override
        public WDFaceResult[] newArray(int size) {
            return new WDFaceResult[size];
        }
    };
}

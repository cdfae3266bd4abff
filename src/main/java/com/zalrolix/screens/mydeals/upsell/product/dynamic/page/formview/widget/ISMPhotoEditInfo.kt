/*
 * Carries a photo's form key, URL, id and edit info across a Parcel, with CREATOR rebuilding it
 * through the Parcel constructor.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.formview.widget

import android.os.Parcel
import android.os.Parcelable

data class ISMPhotoEditInfo(
    var formKey: String?,
    var photoUrl: String?,
    var photoId: String,
    var editInfo: String
) : Parcelable {
    /**
     * Reads the four strings in the order writeToParcel writes them; a null photoId or editInfo
     * throws here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(formKey)
        parcel.writeString(photoUrl)
        parcel.writeString(photoId)
        parcel.writeString(editInfo)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * CREATOR is the name Android looks up to unparcel this type.
     */
    companion object CREATOR : Parcelable.Creator<ISMPhotoEditInfo> {
        override fun createFromParcel(parcel: Parcel): ISMPhotoEditInfo {
            return ISMPhotoEditInfo(parcel)
        }

        override fun newArray(size: Int): Array<ISMPhotoEditInfo?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * Carries a screen name, a screen action and a live chat flag through an Android Parcel.
 * writeToParcel writes the two nullable strings and then the flag as an int, and CREATOR rebuilds
 * the object by reading them back in that same order.
 */
package com.alnoro.wrenda.commonlibrary.model

import android.os.Parcel
import android.os.Parcelable

data class LiveChatParams (
    var screenName: String?,
    var screenAction: String?,
    var showLiveChat: Boolean
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(screenName)
        out.writeString(screenAction)
        out.writeInt(if (showLiveChat) 1 else 0)
    }

    class ParcelCreator : Parcelable.Creator<LiveChatParams> {
        override fun createFromParcel(parcel: Parcel): LiveChatParams {
            // Reads in the order writeToParcel wrote; any nonzero int becomes true, so 1 restores
            // showLiveChat.
            return LiveChatParams(parcel.readString(), parcel.readString(), parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<LiveChatParams?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LiveChatParams> =
            ParcelCreator()
    }
}

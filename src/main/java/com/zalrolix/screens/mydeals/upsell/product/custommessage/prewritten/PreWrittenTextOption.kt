/*
 * One pre-written message option: its id, owning category id, text and sentiment label. It is
 * Parcelable so it can sit inside PreWrittenCategory's typed list. PreWrittenFragment matches
 * options by id and ties them to categories through preWrittenCategoryId. The parcel holds id,
 * messageText, preWrittenCategoryId and sentimentCategory in that order, and the creator must read
 * them back the same way.
 */
package com.zalrolix.screens.mydeals.upsell.product.custommessage.prewritten

import android.os.Parcel
import android.os.Parcelable

data class PreWrittenTextOption(val id: Int,
                                var preWrittenCategoryId: Int,
                                val messageText: String?,
                                var sentimentCategory: String?) : Parcelable {

    /**
     * The var fields preWrittenCategoryId and sentimentCategory feed the hash. Changing them while
     * an option sits in a hashed collection therefore changes its hash.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = result * 31 + (messageText?.hashCode() ?: 0)
        result = result * 31 + preWrittenCategoryId.hashCode()
        result = result * 31 + (sentimentCategory?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PreWrittenTextOption(id=$id, message_text=$messageText, preWrittenCategoryId=$preWrittenCategoryId, sentimentCategory=$sentimentCategory)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(messageText)
        parcel.writeInt(preWrittenCategoryId)
        parcel.writeString(sentimentCategory)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = CategoryCreator()
    }

    class CategoryCreator : Parcelable.Creator<PreWrittenTextOption> {
        override fun createFromParcel(parcel: Parcel): PreWrittenTextOption {
            val id = parcel.readInt()
            val messageText = parcel.readString()
            val preWrittenCategoryId = parcel.readInt()
            val sentimentCategory = parcel.readString()
            // The constructor takes preWrittenCategoryId before messageText, unlike the parcel, so
            // the values are reordered here.
            return PreWrittenTextOption(id, preWrittenCategoryId, messageText, sentimentCategory)
        }

        override fun newArray(size: Int): Array<PreWrittenTextOption?> {
            return arrayOfNulls(size)
        }
    }
}

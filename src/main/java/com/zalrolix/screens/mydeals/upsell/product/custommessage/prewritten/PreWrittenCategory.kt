/*
 * Holds one category of pre-written messages (id, optional sentiment label, optional option list)
 * and makes it Parcelable so it can travel in fragment arguments, as PreWrittenFragment reads it.
 * writeToParcel and CategoryCreator.createFromParcel must keep the same field order: id, messages,
 * then sentimentCategory.
 */
package com.zalrolix.screens.mydeals.upsell.product.custommessage.prewritten

import android.os.Parcel
import android.os.Parcelable

data class PreWrittenCategory(val sentimentCategory: String?,
                              val id: Int,
                              val messages: List<PreWrittenTextOption>?) : Parcelable {

    override fun toString(): String {
        return "PreWrittenCategory(id=$id, messages=$messages, sentiment_category=$sentimentCategory)"
    }

    /**
     * Mixes the same three properties the data-class equals compares, so equal categories hash
     * alike; a null field counts as 0.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = result * 31 + (messages?.hashCode() ?: 0)
        result = result * 31 + (sentimentCategory?.hashCode() ?: 0)
        return result
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        // A null list is written as a null marker and read back as null by createTypedArrayList.
        parcel.writeTypedList(messages)
        parcel.writeString(sentimentCategory)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = CategoryCreator()
    }

    class CategoryCreator : Parcelable.Creator<PreWrittenCategory> {
        override fun createFromParcel(parcel: Parcel): PreWrittenCategory {
            val id = parcel.readInt()
            val messages = parcel.createTypedArrayList(PreWrittenTextOption.CREATOR)
            val sentimentCategory = parcel.readString()
            // Constructor order differs from parcel order, so sentimentCategory goes first here.
            return PreWrittenCategory(sentimentCategory, id, messages)
        }

        override fun newArray(size: Int): Array<PreWrittenCategory?> {
            return arrayOfNulls(size)
        }
    }

}

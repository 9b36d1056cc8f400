/*
 * Holds a recognition response (id, a list of IdentifyResult, message, result code, hash, timing,
 * version) and lets Android pass it between components as a Parcelable. writeToParcel and
 * Creator.createFromParcel must handle the fields in exactly the same order, because a Parcel
 * stores values only by position.
 */
package com.garrodex.invoice_web.entity

import android.os.Parcel
import android.os.Parcelable

data class Data(
    val id: String?,
    val identify_results: List<IdentifyResult>,
    val message: String?,
    val result: Int?,
    val sha1: String?,
    val time_cost: String?,
    val timestamp: Int?,
    val version: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        // list is written as its size followed by each element
        parcel.writeInt(identify_results.size)
        for (item in identify_results) {
            item.writeToParcel(parcel, 0)
        }
        parcel.writeString(message)
        // nullable ints are prefixed with a presence flag
        if (result != null) {
            parcel.writeInt(1)
            parcel.writeInt(result)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(sha1)
        parcel.writeString(time_cost)
        if (timestamp != null) {
            parcel.writeInt(1)
            parcel.writeInt(timestamp)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(version)
    }

    override fun describeContents(): Int {
        // Zero means the contents hold no file descriptors.
        return 0
    }

    class Creator : Parcelable.Creator<Data> {
        override fun createFromParcel(parcel: Parcel): Data {
            val id = parcel.readString()
            var size = parcel.readInt()
            val identifyResults = ArrayList<IdentifyResult>(size)
            // Counts down from the stored size: size 3 reads three items, and size 0 leaves the
            // list empty.
            while (size != 0) {
                identifyResults.add(IdentifyResult.CREATOR.createFromParcel(parcel))
                size--
            }
            val message = parcel.readString()
            // A flag of 1 followed by 42 gives result 42, while a flag of 0 gives null and reads
            // no further int.
            val result = if (parcel.readInt() != 0) parcel.readInt() else null
            val sha1 = parcel.readString()
            val timeCost = parcel.readString()
            val timestamp = if (parcel.readInt() != 0) parcel.readInt() else null
            val version = parcel.readString()
            return Data(id, identifyResults, message, result, sha1, timeCost, timestamp, version)
        }

        override fun newArray(size: Int): Array<Data?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Android looks up the CREATOR field by name when it rebuilds a Data from a Parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Data> = Creator()
    }
}

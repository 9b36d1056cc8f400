/*
 * Wraps a single Data value and parcels it by handing off entirely to Data's own writeToParcel and
 * CREATOR, so Response adds no bytes of its own.
 */
package com.garrodex.invoice_web.entity

import android.os.Parcel
import android.os.Parcelable

data class Response(
    val data: Data
): Parcelable {
    override fun describeContents(): Int {
        return  0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        data.writeToParcel(dest,0)
    }

    companion object CREATOR : Parcelable.Creator<Response> {
        override fun createFromParcel(p: Parcel): Response {
            return Response(Data.CREATOR.createFromParcel(p))
        }

        override fun newArray(size: Int): Array<Response?> {
            return arrayOfNulls(size)
        }
    }
}

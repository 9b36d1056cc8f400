/*
 * Bundles a file path, a directory id, a long date, a nested Response and an int result into a
 * Parcelable. Fields are written and read in declaration order, with all of Response's parcel data
 * sitting between date and result.
 */
package com.garrodex.invoice_web.entity

import android.os.Parcel
import android.os.Parcelable

data class InvoiceBean(
    var filePath: String,
    var dirId: Int,
    var date: Long,
    val response: Response,
    val result: Int
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(filePath)
        dest.writeInt(dirId)
        dest.writeLong(date)
        response.writeToParcel(dest,0)
        dest.writeInt(result)
    }

    companion object CREATOR : Parcelable.Creator<InvoiceBean> {
        override fun createFromParcel(p: Parcel): InvoiceBean {
            // The read filePath is forced non-null with !!, so a parcel holding a null string
            // there throws instead of building the object.
            return InvoiceBean(
                p.readString()!!,
                p.readInt(),
                p.readLong(),
                Response.createFromParcel(p),
                p.readInt()
                )

        }

        override fun newArray(size: Int): Array<InvoiceBean?> {
            return arrayOfNulls(size)
        }
    }
}

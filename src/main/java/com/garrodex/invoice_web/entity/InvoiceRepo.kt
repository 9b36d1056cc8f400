/*
 * A Room entity for the invoice_repos table that stores each invoice as a json string with a
 * directory id and an isCheck int, and it can also travel in a Parcel. The four column fields are
 * parceled in constructor order. isSelect is declared in the class body, so it is not a column, is
 * not parceled, and is left out of equals, hashCode and copy.
 */
package com.garrodex.invoice_web.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * autoGenerate is true, so an id of 0 gets the next free id on insert.
 */
@Entity(tableName = "invoice_repos")
data class InvoiceRepo(
    @PrimaryKey(autoGenerate = true)
    val id: Int,
    @ColumnInfo(name = "json")
    var json: String,
    @ColumnInfo(name = "dir_id")
    val dirId: Int,
    @ColumnInfo(name = "isCheck")
    var isCheck: Int
): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(json)
        dest.writeInt(dirId)
        dest.writeInt(isCheck)
    }


    companion object CREATOR : Parcelable.Creator<InvoiceRepo> {
        override fun createFromParcel(p: Parcel): InvoiceRepo {
            // The rebuilt object always starts with isSelect false, since that flag is not in the
            // parcel.
            return InvoiceRepo(
                p.readInt(),
                p.readString()!!,
                p.readInt(),
                p.readInt()
            )
        }

        override fun newArray(size: Int): Array<InvoiceRepo?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * 选中
     */
    @Ignore
    var isSelect = false
}

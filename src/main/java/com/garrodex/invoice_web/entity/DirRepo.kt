/*
 * Describes one invoice directory both as a Room row in table invoice_dir and as a Parcelable,
 * with its name, a float total, a count and a long date, written and read in constructor order.
 */
package com.garrodex.invoice_web.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * With autoGenerate, inserting an id of 0 lets Room assign dir_id.
 */
@Entity(tableName = "invoice_dir")
data class DirRepo(@PrimaryKey(autoGenerate = true) @ColumnInfo(name = "dir_id") val id:Int, @ColumnInfo(name = "dir_name") var dir: String, var total: Float, var num: Int,val date: Long): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(dir)
        parcel.writeFloat(total)
        parcel.writeInt(num)
        parcel.writeLong(date)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DirRepo> {
        /**
         * The non-null assertion holds because dir is a non-null String, so writeToParcel never
         * writes null there.
         */
        override fun createFromParcel(parcel: Parcel): DirRepo {
            return DirRepo(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readFloat(),
                parcel.readInt(),
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<DirRepo?> {
            return arrayOfNulls(size)
        }
    }

}

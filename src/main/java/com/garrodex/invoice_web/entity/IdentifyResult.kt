/*
 * Holds one recognition result and flattens it into a Parcel. Details goes first with no marker.
 * Each nullable field after it is preceded by an int flag, 1 when present and 0 when null. The
 * type string comes last. createFromParcel reads the same sequence and checks each flag before
 * reading a value, so writer and reader must stay in step field by field.
 */
package com.garrodex.invoice_web.entity

import android.os.Parcel
import android.os.Parcelable

data class IdentifyResult(
    val details: Details,
    val extra: ExtraX?,
    val orientation: Int?,
    val region: List<Int>?,
    val type: String?
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Details is non-null and written without a flag, so the reader calls Details.CREATOR
        // directly with no presence check.
        details.writeToParcel(dest,0)
        if (extra != null) {
            dest.writeInt(1)
            extra.writeToParcel(dest,0)
        } else {
            dest.writeInt(0)
        }

        if (orientation != null) {
            dest.writeInt(1)
            dest.writeInt(orientation)
        } else {
            dest.writeInt(0)
        }

        // A region is written as flag, size, then each element. For [10, 20] that is 1, 2, 10, 20,
        // and an empty list gives 1, 0.
        if (region != null) {
            dest.writeInt(1)
            dest.writeInt(region.size)
            region.forEach {
                dest.writeInt(it)
            }
        } else {
            dest.writeInt(0)
        }
        dest.writeString(type)
    }

    companion object CREATOR: Parcelable.Creator<IdentifyResult> {
        override fun createFromParcel(p: Parcel): IdentifyResult {
            val mDetail = Details.CREATOR.createFromParcel(p)
            var mExtraX: ExtraX? = null
            if (p.readInt() != 0) {
                mExtraX = ExtraX.createFromParcel(p)
            }
            var mOrientation: Int? = null
            if (p.readInt() != 0) {
                mOrientation = p.readInt()
            }
            var mRegion: MutableList<Int>? = null
            if (p.readInt() != 0) {
                val size = p.readInt()
                mRegion = mutableListOf<Int>()
                // Counting down from size to 1 only repeats the read size times. A size of 0 reads
                // nothing and yields an empty list, which stays distinct from a null region (flag
                // 0).
                for (i in size downTo  1) {
                    mRegion.add(p.readInt())
                }
            }
            val mType = p.readString()

            return IdentifyResult(
                mDetail,mExtraX,mOrientation,mRegion,mType
            )
        }

        override fun newArray(size: Int): Array<IdentifyResult?> {
            return arrayOfNulls(size)
        }
    }
}

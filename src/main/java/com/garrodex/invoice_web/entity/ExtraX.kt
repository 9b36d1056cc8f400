/*
 * Carries three nullable string lists. It writes them to a Parcel and reads them back in one fixed
 * order, so the three fields must keep the same positions in writeToParcel and createFromParcel.
 */
package com.garrodex.invoice_web.entity

import android.os.Parcel
import android.os.Parcelable

data class ExtraX(
    val check_code_candidates: List<String>?,
    val check_code_last_six: List<String>?,
    val number_order_error: List<String>?
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A null list is written as null and createStringArrayList gives null back, so missing
        // lists stay null after the round trip.
        dest.writeStringList(check_code_candidates)
        dest.writeStringList(check_code_last_six)
        dest.writeStringList(number_order_error)
    }

    companion object CREATOR : Parcelable.Creator<ExtraX> {
        override fun createFromParcel(p: Parcel): ExtraX {
            return ExtraX(
                p.createStringArrayList(),
                p.createStringArrayList(),
                p.createStringArrayList()
            )
        }

        override fun newArray(size: Int): Array<ExtraX?> {
            return arrayOfNulls(size)
        }
    }
}

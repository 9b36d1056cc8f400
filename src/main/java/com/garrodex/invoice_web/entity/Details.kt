/*
 * Holds one invoice or ticket record as 32 nullable strings and lets it travel between Android
 * components as a Parcelable. writeToParcel flattens the fields in constructor order, and
 * CREATOR.createFromParcel reads them back by position into the same constructor. Because of this,
 * the write list, the read list and the parameter order must stay in step.
 */
package com.garrodex.invoice_web.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * Every field is a nullable String, so amounts such as total, tax and pretax_amount are kept as
 * text and any of them may be absent.
 */
data class Details(
    var date: String?,
    var kind: String?,
    var number: String?,
    var total: String?,
    var buyer: String?,
    var buyer_tax_id: String?,
    var check_code: String?,
    val ciphertext: String?,
    val city: String?,
    var code: String?,
    val company_seal: String?,
    val form_name: String?,
    val form_type: String?,
    val issuer: String?,
    val item_names: String?,
    var pretax_amount: String?,
    val province: String?,
    val receiptor: String?,
    val remark: String?,
    val reviewer: String?,
    var seller: String?,
    var seller_tax_id: String?,
    val service_name: String?,
    var tax: String?,
    val name: String?,
    var seat: String?,
    val serial_number: String?,
    var station_getoff: String?,
    var station_geton: String?,
    val time: String?,
    var train_number: String?,
    val user_id: String?
) : Parcelable {

    /**
     * Writes the fields in the same order as the constructor parameters; adding, removing or
     * reordering one here without the same change in createFromParcel shifts every later value,
     * e.g. dropping city would put code into city on read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(date)
        parcel.writeString(kind)
        parcel.writeString(number)
        parcel.writeString(total)
        parcel.writeString(buyer)
        parcel.writeString(buyer_tax_id)
        parcel.writeString(check_code)
        parcel.writeString(ciphertext)
        parcel.writeString(city)
        parcel.writeString(code)
        parcel.writeString(company_seal)
        parcel.writeString(form_name)
        parcel.writeString(form_type)
        parcel.writeString(issuer)
        parcel.writeString(item_names)
        parcel.writeString(pretax_amount)
        parcel.writeString(province)
        parcel.writeString(receiptor)
        parcel.writeString(remark)
        parcel.writeString(reviewer)
        parcel.writeString(seller)
        parcel.writeString(seller_tax_id)
        parcel.writeString(service_name)
        parcel.writeString(tax)
        parcel.writeString(name)
        parcel.writeString(seat)
        parcel.writeString(serial_number)
        parcel.writeString(station_getoff)
        parcel.writeString(station_geton)
        parcel.writeString(time)
        parcel.writeString(train_number)
        parcel.writeString(user_id)
    }

    /**
     * Returns 0 because the parcel carries only strings and no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the creator through the static CREATOR field, so the companion must keep this
     * name.
     */
    companion object CREATOR : Parcelable.Creator<Details> {
        override fun createFromParcel(parcel: Parcel): Details {
            // Makes 32 positional reads to match the 32 writes; a null written by writeString
            // comes back as null here.
            return Details(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
            )
        }

        /**
         * Gives an array of the requested size filled with nulls.
         */
        override fun newArray(size: Int): Array<Details?> {
            return arrayOfNulls(size)
        }
    }

}

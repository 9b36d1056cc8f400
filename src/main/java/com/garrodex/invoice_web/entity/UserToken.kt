/*
 * A plain Gson model with no Parcelable support. Each property maps to the JSON key named in its
 * SerializedName.
 */
package com.garrodex.invoice_web.entity

import com.google.gson.annotations.SerializedName

data class UserToken(
    @SerializedName("success")
    val success: Int,
    @SerializedName("token")
    val token: String,
    @SerializedName("msg")
    val msg: String,
    @SerializedName("home_url")
    val homeUrl: String,
    @SerializedName("company")
    val company: String
)

/*
 * Turns a Retrofit response into a Results value: a successful status yields the body, and any
 * other status yields a NetworkError with its code and message.
 */
package com.garrodex.invoice_web.http

import com.garrodex.invoice_web.base.Results
import java.io.IOException
import retrofit2.Response

fun <T> processApiResponse(response: Response<T>): Results<T> {
    return try {
        val responseCode = response.code()
        val responseMessage = response.message()

        if (response.isSuccessful) {
            Results.success(response.body()!!)
        } else {
            Results.failure(Errors.NetworkError(responseCode, responseMessage))
        }
    } catch (e: IOException) {
        // An IOException yields a NetworkError with its defaults, code -1 and an empty
        // description.
        Results.failure(Errors.NetworkError())
    }
}

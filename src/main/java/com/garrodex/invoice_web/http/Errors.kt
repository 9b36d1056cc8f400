/*
 * Defines the closed set of failure types, as throwables, that a Results can carry.
 */
package com.garrodex.invoice_web.http

sealed class Errors : Throwable() {
    data class NetworkError(val code: Int = -1, val desc: String = "") : Errors()

    object EmptyResultsError : Errors()

    object EmptyInputError : Errors()

    object SingleError : Errors()
}

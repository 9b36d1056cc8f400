/*
 * An immutable snapshot of one request: loading flag, error and result.
 */
package com.garrodex.invoice_web.ui.login

data class RespState<out T>(
    val isLoading: Boolean,
    val throwable: Throwable?,
    val data: T?
)

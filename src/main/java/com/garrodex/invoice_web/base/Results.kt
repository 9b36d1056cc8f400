/*
 * Holds the outcome of an operation, either Success carrying data or Failure carrying a Throwable,
 * and can serve as view state. Failure extends Results<Nothing>, so covariance lets it fit any
 * Results<T>.
 */
package com.garrodex.invoice_web.base

import com.qingmei2.architecture.core.base.viewstate.IViewState

sealed class Results<out T> : IViewState {

    data class Success<out T>(val data: T) : Results<T>()

    data class Failure(val error: Throwable) : Results<Nothing>()

    companion object {

        fun <T> success(result: T): Results<T> = Success(
            data = result
        )

        fun <T> failure(error: Throwable): Results<T> = Failure(error)
    }
}

/*
 * Turns a username and password into RespState values posted on stateLiveData. Empty input is
 * rejected at once with Errors.EmptyResultsError and no repository call. Otherwise a loading state
 * is posted, repo.login runs inside viewModelScope, and its Failure error or Success token is
 * posted in a final non-loading state.
 */
package com.garrodex.invoice_web.ui.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.garrodex.invoice_web.base.BaseViewModel
import com.garrodex.invoice_web.base.Results
import com.garrodex.invoice_web.entity.UserToken
import com.garrodex.invoice_web.http.Errors

import kotlinx.coroutines.launch

class LoginViewModel(
    private val repo: LoginRepository,
) : BaseViewModel() {

    val stateLiveData = MutableLiveData<RespState<UserToken>>()

    fun login(username: String, password: String) {
        // Only zero-length strings are rejected, so "" fails here but " " goes on to the
        // repository.
        if (username.isEmpty() || password.isEmpty()) {
            stateLiveData.postValue(
                RespState(
                    isLoading = false,
                    data = null,
                    throwable = Errors.EmptyResultsError
                )
            )
        } else {
            // The coroutine belongs to viewModelScope, so a login still pending when the ViewModel
            // is cleared is cancelled and posts nothing more.
            viewModelScope.launch {
                // postValue hands values to the main thread, so a fast reply can replace this
                // loading state before an observer sees it.
                stateLiveData.postValue(
                    RespState(
                        isLoading = true,
                        data = null,
                        throwable = null
                    )
                )
                // Suspends until the repository returns a Results.
                val data = repo.login(username, password)
                if (data is Results.Failure) {
                    stateLiveData.postValue(
                        RespState(
                            isLoading = false,
                            data = null,
                            throwable = data.error
                        )
                    )
                } else if (data is Results.Success) {
                    stateLiveData.postValue(
                        RespState(
                            isLoading = false,
                            data = data.data,
                            throwable = null
                        )
                    )
                }
            }
        }
    }

}

/*
 * Builds a LoginViewModel around the given repository, ignoring modelClass and casting the result
 * to T.
 */
package com.garrodex.invoice_web.ui.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class LoginViewModelFactory(
    private val repo: LoginRepository
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return LoginViewModel(repo) as T
    }
}

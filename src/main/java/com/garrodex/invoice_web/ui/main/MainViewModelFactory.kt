/*
 * Builds a MainViewModel from the two given repositories for the ViewModel provider.
 */
package com.garrodex.invoice_web.ui.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garrodex.invoice_web.repository.UserInfoRepository

class MainViewModelFactory(
    private val spRepo: UserInfoRepository, private val mainRepo: MainRepository
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Ignores modelClass and casts a MainViewModel to any requested T.
        return MainViewModel(spRepo, mainRepo) as T
    }

}

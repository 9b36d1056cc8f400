/*
 * Gives ViewModelProvider HomeViewModel instances built from the injected local data source and
 * HomeRepository.
 */
package com.garrodex.invoice_web.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garrodex.invoice_web.db.InvoiceLocalDataSource

class HomeViewModelFactory(
    private val db: InvoiceLocalDataSource,
    private val homeRepository: HomeRepository
) : ViewModelProvider.Factory {
    /**
     * Ignores modelClass and always constructs a HomeViewModel, cast unchecked to T.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return HomeViewModel(db, homeRepository) as T
    }
}

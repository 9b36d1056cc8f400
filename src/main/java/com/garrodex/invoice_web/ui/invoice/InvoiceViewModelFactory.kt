/*
 * Creates InvoiceViewModel with the given repository whatever modelClass is requested, using an
 * unchecked cast to T.
 */
package com.garrodex.invoice_web.ui.invoice

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class InvoiceViewModelFactory(
    private val repo: InvoiceRepository
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return InvoiceViewModel(repo) as T
    }
}

/*
 * Registers a Kodein module in which each BaseActivity lifecycle gets one InvoiceViewModel. The
 * view model is built through ViewModelProvider, using a factory that receives the single shared
 * InvoiceRepository.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.garrodex.invoice_web.ui.invoice

import androidx.lifecycle.ViewModelProvider
import com.garrodex.invoice_web.base.BaseActivity
import org.kodein.di.DI
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

const val INVOICE_MODULE_TAG = "INVOICE_MODULE_TAG"

val invoiceKodeinModule = DI.Module(INVOICE_MODULE_TAG) {
    // Scoped to the activity, so lookups within one activity return the same view model.
    bind<InvoiceViewModel>() with scoped<BaseActivity>(AndroidLifecycleScope).singleton {
        ViewModelProvider(context, InvoiceViewModelFactory(instance())).get(InvoiceViewModel::class.java)
    }

    bind<InvoiceRepository>() with singleton {
        InvoiceRepository(instance())
    }

}

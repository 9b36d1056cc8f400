/*
 * Declares the Kodein module for the home screen: one app-wide HomeRepository, plus a
 * HomeViewModel per BaseFragment. The ViewModel is obtained through ViewModelProvider with
 * HomeViewModelFactory, and its arguments are resolved from the container by type.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.garrodex.invoice_web.ui.home

import androidx.lifecycle.ViewModelProvider
import com.garrodex.invoice_web.base.BaseFragment
import org.kodein.di.DI
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

const val HOME_MODULE_TAG = "HOME_MODULE_TAG"
val homeKodeinModule = DI.Module(HOME_MODULE_TAG) {
    // Scoped to each BaseFragment's lifecycle, so each fragment resolves one cached instance.
    // ViewModelProvider then keeps the ViewModel tied to that fragment.
    bind<HomeViewModel>() with scoped<BaseFragment>(AndroidLifecycleScope.multiItem).singleton {
        ViewModelProvider(context, HomeViewModelFactory(instance(), instance())).get(HomeViewModel::class.java)
    }
    bind<HomeRepository>() with singleton { HomeRepository(instance(), instance()) }
}

/*
 * Registers the main screen's dependencies with Kodein: a lifecycle-scoped MainViewModel, built
 * through ViewModelProvider with a factory taking two injected instances, and an app-wide
 * MainRepository singleton.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.garrodex.invoice_web.ui.main

import androidx.lifecycle.ViewModelProvider
import com.garrodex.invoice_web.base.BaseActivity
import org.kodein.di.DI
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

internal const val MAIN_MODULE_TAG = "MAIN_MODULE_TAG"

const val TAG_MAIN = "TAG_MAIN"
const val TAG_HOME = "TAG_HOME"

val mainKodeinModule = DI.Module(MAIN_MODULE_TAG) {

    // Scoped singleton gives one view model per BaseActivity lifecycle, and ViewModelProvider
    // returns the same instance on later lookups.
    bind<MainViewModel>() with scoped<BaseActivity>(AndroidLifecycleScope).singleton {
        ViewModelProvider(context, MainViewModelFactory(instance(), instance())).get(MainViewModel::class.java)
    }

    bind<MainRepository>() with singleton {
        // Each instance() resolves by the matching constructor parameter type.
        MainRepository(instance(), instance(), instance())
    }
}

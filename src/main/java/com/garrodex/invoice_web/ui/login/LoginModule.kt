/*
 * Declares the login bindings that LoginActivity imports: one LoginRepository per container and
 * one LoginViewModel per activity lifecycle.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.garrodex.invoice_web.ui.login

import com.garrodex.invoice_web.base.BaseActivity
import androidx.lifecycle.ViewModelProvider
import org.kodein.di.DI
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton
import org.kodein.di.android.x.AndroidLifecycleScope

const val LOGIN_MODULE_TAG = "LOGIN_MODULE_TAG"

val loginKodeinModule = DI.Module(LOGIN_MODULE_TAG) {

    // Going through ViewModelProvider lets the same view model survive configuration changes, and
    // the factory gets its dependency from this container.
    bind<LoginViewModel>() with scoped<BaseActivity>(AndroidLifecycleScope).singleton {
        ViewModelProvider(context, LoginViewModelFactory(instance())).get(LoginViewModel::class.java)
    }

    bind<LoginRepository>() with singleton {
        LoginRepository(instance())
    }


}

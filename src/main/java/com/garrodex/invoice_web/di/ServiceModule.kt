/*
 * Binds the login and invoice Retrofit service interfaces as singletons built from a Retrofit
 * instance the container must supply, then wraps both in one ServiceManager.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.garrodex.invoice_web.di

import com.garrodex.invoice_web.http.service.InvoiceService
import com.garrodex.invoice_web.http.service.LoginService
import com.garrodex.invoice_web.http.service.ServiceManager
import org.kodein.di.DI
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton
import retrofit2.Retrofit

private const val SERVICE_MODULE_TAG = "serviceModule"
/**
 * 服务模块
 */
val serviceModule = DI.Module(SERVICE_MODULE_TAG) {
    // Singletons are created lazily on first request, so every consumer shares one proxy.
    bind<LoginService>() with singleton { instance<Retrofit>().create(LoginService::class.java) }
    bind<InvoiceService>() with singleton { instance<Retrofit>().create(InvoiceService::class.java) }
    // Resolves the two bindings above, so it receives those same instances.
    bind<ServiceManager>() with singleton {
        ServiceManager(
            instance<LoginService>(),
            instance<InvoiceService>()
        )
    }
}

/*
 * Binds one default-configured Gson for the whole container, built on first request;
 * HttpClientModule's Retrofit uses it.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.garrodex.invoice_web.di

import com.google.gson.Gson
import org.kodein.di.DI
import org.kodein.di.generic.bind
import org.kodein.di.generic.singleton

private const val SERIALIZABLE_MODULE_TAG = "SerializableModule"

val serializableModule = DI.Module(SERIALIZABLE_MODULE_TAG) {
    bind<Gson>() with singleton { Gson() }
}

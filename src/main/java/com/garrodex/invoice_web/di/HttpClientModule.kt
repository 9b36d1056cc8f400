/*
 * Kodein bindings for networking: one OkHttpClient with 20-second connect and read timeouts, and
 * one Retrofit over that client that converts JSON with the container's Gson.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.garrodex.invoice_web.di

import com.garrodex.invoice_web.util.NetUtil
import com.google.gson.Gson
import okhttp3.OkHttpClient
import org.kodein.di.DI
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

private const val HTTP_CLIENT_MODULE_TAG = "HttpClientModule"
private const val TIME_OUT_SECONDS = 20L

val httpClientModule = DI.Module(HTTP_CLIENT_MODULE_TAG) {
    bind<OkHttpClient>() with singleton {
        OkHttpClient.Builder()
            .connectTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
            .build()
    }
    // The base url is the stored host setting, read when Retrofit is first needed.
    bind<Retrofit>() with singleton {
        // Because the singleton is built once, a host changed after first use does not reach this
        // Retrofit. Retrofit rejects a base url whose path lacks a trailing slash.
        Retrofit.Builder()
            .baseUrl(NetUtil.getHost())
            .client(instance())
            .addConverterFactory(GsonConverterFactory.create(instance<Gson>()))
            .build()
    }
}

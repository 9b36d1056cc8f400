/*
 * Kodein bindings for app-wide state: one shared SharedPreferences for the app's default file, and
 * one UserInfoRepository whose constructor argument the container resolves by type.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.garrodex.invoice_web.di

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.garrodex.invoice_web.repository.UserInfoRepository
import org.kodein.di.DI
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton

private const val GLOBAL_REPOS_MODULE_TAG = "GlobalRepositoryModule"

val globalRepositoryModule = DI.Module(GLOBAL_REPOS_MODULE_TAG) {
    // The same preferences SPUtils.getInstance() uses, so what login stores is what the web
    // screen reads.
    bind<SharedPreferences>() with singleton {
        // The Context is resolved from the container.
        PreferenceManager.getDefaultSharedPreferences(instance<Context>())
    }
    // instance() is resolved by the constructor's parameter type.
    bind<UserInfoRepository>() with singleton { UserInfoRepository(instance()) }
}

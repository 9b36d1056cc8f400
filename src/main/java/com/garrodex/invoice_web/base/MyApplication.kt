/*
 * Application entry point. attachBaseContext installs MultiDex, and onCreate stores the instance
 * in INSTANCE, initializes ARouter, enables cookies and starts the X5 web environment through
 * QbSdk. di exposes the app-wide Kodein container.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.garrodex.invoice_web.base

import android.content.Context
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import androidx.multidex.MultiDex
import com.alibaba.android.arouter.launcher.ARouter
import com.dalsazo.lib.base.BaseApplication
import com.garrodex.invoice_web.di.dbModule
import com.garrodex.invoice_web.di.globalRepositoryModule
import com.garrodex.invoice_web.di.httpClientModule
import com.garrodex.invoice_web.di.serializableModule
import com.garrodex.invoice_web.di.serviceModule
import com.tencent.smtt.sdk.QbSdk
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.androidCoreModule
import org.kodein.di.android.x.androidXModule
import org.kodein.di.generic.bind
import org.kodein.di.generic.singleton

class MyApplication : BaseApplication(), KodeinAware{

    /**
     * Kodein.lazy builds the container on first access. At that point this@MyApplication is the
     * live application, which is bound as the singleton Context.
     */
    override val di: Kodein = Kodein.lazy {
        bind<Context>() with singleton { this@MyApplication }
        import(androidCoreModule(this@MyApplication))
        import(androidXModule(this@MyApplication))
        import(serviceModule)
        import(dbModule)
        import(httpClientModule)
        import(serializableModule)
        import(globalRepositoryModule)
    }

    companion object {
        /**
         * Assigned in onCreate, so reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var INSTANCE: MyApplication
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex is installed here so that classes in secondary dex files can load before
        // onCreate runs.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        INSTANCE = this

        /**路由初始化*/
        ARouter.init(this)

        /**初始化X5浏览器*/
        CookieSyncManager.createInstance(this)
        // Cookies are switched on before initX5Environment starts the web core.
        CookieManager.getInstance().setAcceptCookie(true)
        // Both callbacks are empty, so whether X5 initialization succeeds never reaches the rest
        // of the app.
        val cb = object : QbSdk.PreInitCallback {

            override fun onViewInitFinished(arg0: Boolean) {
                // x5內核初始化完成的回调
            }

            override fun onCoreInitFinished() {
            }
        }
// x5内核初始化接口
        QbSdk.initX5Environment(applicationContext, cb)
    }
}

/*
 * Kodein bindings for local storage: one Room database built under the IDBConfig.DB_NAME name with
 * MIGRATION_1_2 registered, and a data source wrapping that same instance.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.garrodex.invoice_web.di

import android.content.Context
import androidx.room.Room
import com.dalsazo.lib.constants.IDBConfig
import com.garrodex.invoice_web.db.InvoiceDatabase
import com.garrodex.invoice_web.db.InvoiceLocalDataSource
import com.garrodex.invoice_web.db.MIGRATION_1_2
import org.kodein.di.DI
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton

private const val DB_MODULE_TAG = "DBModule"

val dbModule = DI.Module(DB_MODULE_TAG) {
    // Built lazily on first request, then reused.
    bind<InvoiceDatabase>() with singleton {
        // The Context must be bound elsewhere in the container.
        Room.databaseBuilder(instance<Context>(), InvoiceDatabase::class.java, IDBConfig.DB_NAME)
            .addMigrations(MIGRATION_1_2)
            .build()
    }
    bind<InvoiceLocalDataSource>() with singleton { InvoiceLocalDataSource(instance()) }
}

/*
 * Room database holding the invoice and directory tables at schema version 2, with one DAO and a
 * migration from version 1.
 */
package com.garrodex.invoice_web.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.garrodex.invoice_web.entity.DirRepo
import com.garrodex.invoice_web.entity.InvoiceRepo

@Database(entities = [InvoiceRepo::class, DirRepo::class],
    version = 2, exportSchema = false)
abstract class InvoiceDatabase : RoomDatabase() {
    abstract fun invoiceReposDao(): InvoiceReposDao
}

val MIGRATION_1_2: Migration = object : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // The NOT NULL column needs DEFAULT 0 so rows that already exist get a value.
        database.execSQL("ALTER TABLE invoice_repos ADD COLUMN isCheck INTEGER NOT NULL DEFAULT 0")
    }
}

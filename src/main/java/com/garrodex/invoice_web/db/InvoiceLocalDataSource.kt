/*
 * Local data source that passes invoice and directory reads and writes straight through to
 * InvoiceReposDao. Inserts, updates and directory deletes run inside Room transactions through
 * withTransaction, while reads and invoice deletes go to the DAO on their own.
 */
package com.garrodex.invoice_web.db

import androidx.room.withTransaction
import com.garrodex.invoice_web.entity.DirRepo
import com.garrodex.invoice_web.entity.InvoiceRepo
import com.qingmei2.architecture.core.base.repository.ILocalDataSource

class InvoiceLocalDataSource(
    private val db: InvoiceDatabase)
    : ILocalDataSource {
    suspend fun insertNewData(data: InvoiceRepo) {
        db.withTransaction {
            db.invoiceReposDao().insertInvoice(data)
        }
    }

    suspend fun deleteInvoiceRepos(data: InvoiceRepo) {
        db.invoiceReposDao().deleteInvoiceRepos(data)
    }

    suspend fun getDirs(): List<DirRepo> {
        return db.invoiceReposDao().queryDir()
    }

    suspend fun insertInvoiceDir(name: String) {
        db.withTransaction {
            // New directory: auto-generated id, empty totals, created now
            db.invoiceReposDao().insertDir(DirRepo(0, name, 0f, 0, System.currentTimeMillis()))
        }
    }

    /**
     * If several directories share the name, Room maps only the first matching row.
     */
    suspend fun getDirsByName(name: String): DirRepo {
        return db.invoiceReposDao().queryDirByName(name)
    }

    suspend fun getDirsById(id: Int): DirRepo {
        return db.invoiceReposDao().queryDirById(id)
    }

    suspend fun updateDirs(dirRepo: DirRepo) {
        db.withTransaction {
            db.invoiceReposDao().updateDirs(dirRepo)
        }
    }

    suspend fun deleteDir(dirRepo: DirRepo) {
        db.withTransaction {
            db.invoiceReposDao().deleteDirs(dirRepo)
        }
    }

    suspend fun getInvoiceByDirId(id: Int): List<InvoiceRepo> {
        return db.invoiceReposDao().queryInvoiceByDirId(id)
    }

    suspend fun updateInvoice(invoiceRepo: InvoiceRepo) {
        db.withTransaction {
            db.invoiceReposDao().updateInvoiceRepo(invoiceRepo)
        }
    }

    suspend fun getAllInvoice(): List<InvoiceRepo> {
        return db.invoiceReposDao().getInvoices()
    }

    /**
     * Filters on the integer isCheck column, which holds 0 for rows that existed before the
     * version-2 migration.
     */
    suspend fun getInvoiceByCheck(isCheck: Int): List<InvoiceRepo> {
        return db.invoiceReposDao().getInvoiceByCheck(isCheck)
    }
}

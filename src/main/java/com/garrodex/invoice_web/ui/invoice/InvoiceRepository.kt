/*
 * Stores invoices as InvoiceBean JSON in a local data source and keeps each folder's running total
 * and invoice count in step with every save, update and delete. Save and delete work out the
 * amount from the first identify result. updateInvoice instead adds whatever difference the caller
 * passes.
 */
package com.garrodex.invoice_web.ui.invoice

import com.garrodex.invoice_web.db.InvoiceLocalDataSource
import com.garrodex.invoice_web.entity.DirRepo
import com.garrodex.invoice_web.entity.InvoiceBean
import com.garrodex.invoice_web.entity.InvoiceRepo
import com.garrodex.invoice_web.util.string2Float
import com.dalsazo.lib.utils.GsonUtils

class InvoiceRepository(private val db: InvoiceLocalDataSource) {

    suspend fun save(invoiceBean: InvoiceBean, dirId: Int) {
        val invoiceRepo = InvoiceRepo(0, GsonUtils.toJson(invoiceBean), dirId, 0)
        db.insertNewData(invoiceRepo)
        // If the folder is missing, the invoice is still stored but no total or count changes.
        db.getDirsById(dirId)?.let {
            it.total += totalOf(invoiceBean)
            it.num += 1
            db.updateDirs(it)
        }
    }

    /**
     * diffTotal is added as given; for example, passing 30 raises a folder total of 120 to 150.
     */
    suspend fun updateInvoice(invoiceRepo: InvoiceRepo, diffTotal: Float, dirId: Int) {
        db.getDirsById(dirId)?.let {
            it.total += diffTotal
            db.updateDirs(it)
        }
        db.updateInvoice(invoiceRepo)
    }

    suspend fun deleteInvoice(invoiceRepo: InvoiceRepo) {
        db.deleteInvoiceRepos(invoiceRepo)
        // Takes back from the folder what save added for this invoice.
        db.getDirsById(invoiceRepo.dirId)?.let {
            it.total -= totalOf(GsonUtils.fromJson(invoiceRepo.json, InvoiceBean::class.java))
            it.num -= 1
            db.updateDirs(it)
        }
    }

    suspend fun getDirById(dirId: Int): DirRepo? {
        return db.getDirsById(dirId)
    }

    /**
     * Only the first identify result counts; with none, or a total that is no number, it is 0.
     */
    private fun totalOf(invoiceBean: InvoiceBean): Float =
        invoiceBean.response.data.identify_results.firstOrNull()?.details?.total?.string2Float() ?: 0f
}

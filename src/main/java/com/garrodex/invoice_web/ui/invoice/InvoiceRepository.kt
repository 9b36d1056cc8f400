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
        db.getDirsById(dirId)?.let {
            // Only the first identify result counts; with none, or a total that is no number,
            // nothing is added to the total.
            val total = invoiceBean.response.data.identify_results.firstOrNull()?.details?.total
            if (!total.isNullOrEmpty()) {
                it.total += total.string2Float()
            }
            it.num += 1
            db.updateDirs(it)
        }
    }

    suspend fun updateInvoice(invoiceRepo: InvoiceRepo, diffTotal: Float, dirId: Int) {
        db.getDirsById(dirId)?.let {
            // diffTotal is added as given: an edit from 120 to 95 needs -25.
            it.total += diffTotal
            db.updateDirs(it)
        }
        db.updateInvoice(invoiceRepo)
    }

    suspend fun deleteInvoice(invoiceRepo: InvoiceRepo) {
        db.deleteInvoiceRepos(invoiceRepo)
        // Takes back from the folder what save added for this invoice.
        db.getDirsById(invoiceRepo.dirId)?.let {
            val total = GsonUtils.fromJson(invoiceRepo.json, InvoiceBean::class.java)
                .response.data.identify_results.firstOrNull()?.details?.total
            if (!total.isNullOrEmpty()) {
                it.total -= total.string2Float()
            }
            it.num -= 1
            db.updateDirs(it)
        }
    }

    suspend fun getDirById(dirId: Int): DirRepo? {
        return db.getDirsById(dirId)
    }
}

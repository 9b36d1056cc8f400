/*
 * Runs invoice save, update and delete through the repository on viewModelScope, and reports
 * progress through LiveData flags that observers watch. Save and update share stateLiveData: they
 * post true before the repository call and false one second after it returns. Delete sets
 * deleteData to true, then back to false once the deletion completes, with no pause in between.
 * getDirById posts the looked-up DirRepo to dirData.
 */
package com.garrodex.invoice_web.ui.invoice

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.garrodex.invoice_web.base.BaseViewModel
import com.garrodex.invoice_web.entity.DirRepo
import com.garrodex.invoice_web.entity.InvoiceBean
import com.garrodex.invoice_web.entity.InvoiceRepo
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class InvoiceViewModel(private val repo: InvoiceRepository):BaseViewModel() {
    val stateLiveData = MutableLiveData<Boolean>()
    val deleteData = MutableLiveData<Boolean>()
    val dirData= MutableLiveData<DirRepo>()
    fun saveInvoice(invoiceBean: InvoiceBean, id: Int) {
        viewModelScope.launch {
            stateLiveData.postValue(true)
            repo.save(invoiceBean, id)
            // The pause holds stateLiveData at true for at least a second after the save
            // completes, even when the save returns at once.
            delay(1000)
            stateLiveData.postValue(false)
        }


    }

    fun updateInvoiceRepo(invoiceRepo: InvoiceRepo,diffTotal:Float,id:Int){
        viewModelScope.launch {
            stateLiveData.postValue(true)
            repo.updateInvoice(invoiceRepo,diffTotal,id)
            delay(1000)
            stateLiveData.postValue(false)
        }
    }

    fun deleteInvoiceRepo(invoiceRepo: InvoiceRepo){
        viewModelScope.launch {
            deleteData.postValue(true)
            repo.deleteInvoice(invoiceRepo)
            deleteData.postValue(false)
        }

    }

    fun getDirById(dirId: Int) {
        viewModelScope.launch {
            dirData.postValue(repo.getDirById(dirId))
        }
    }
}

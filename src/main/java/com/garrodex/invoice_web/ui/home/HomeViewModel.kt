/*
 * Serves directories and invoices from the local store to the UI through LiveData, recounts
 * invoice counts and totals per directory, and sends invoices for checking through the repository.
 * Each public method launches a coroutine in viewModelScope, and each read posts its result to one
 * LiveData field. The write methods post nothing, so a caller must request a fresh read, such as
 * getDir, to see the change. Loading is signalled by a RespState whose first argument is true,
 * followed by one with false that carries data or an error.
 */
package com.garrodex.invoice_web.ui.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.garrodex.invoice_web.base.BaseViewModel
import com.garrodex.invoice_web.base.Results
import com.garrodex.invoice_web.db.InvoiceLocalDataSource
import com.garrodex.invoice_web.entity.CheckResult
import com.garrodex.invoice_web.entity.DirRepo
import com.garrodex.invoice_web.entity.InvoiceBean
import com.garrodex.invoice_web.entity.InvoiceRepo
import com.garrodex.invoice_web.ui.login.RespState
import com.garrodex.invoice_web.util.string2Float
import com.dalsazo.lib.utils.GsonUtils
import kotlinx.coroutines.launch

class HomeViewModel(
    private val db: InvoiceLocalDataSource,
    private val homeRepository: HomeRepository
) : BaseViewModel() {
    /**
     * Receives two posts per getDir call: a loading state with no data, then a finished state with
     * the list.
     */
    val dirRepoList = MutableLiveData<RespState<List<DirRepo>>>()
    val isNameFree = MutableLiveData<Boolean>()
    val invoiceList = MutableLiveData<List<InvoiceRepo>>()
    val allInvoice = MutableLiveData<List<DirRepo>>()
    val invoiceUnCheck = MutableLiveData<List<InvoiceRepo>>()
    val invoiceChecked = MutableLiveData<List<InvoiceRepo>>()
    val checkStatus = MutableLiveData<RespState<CheckResult>>()
    fun getDir() {
        viewModelScope.launch {
            dirRepoList.postValue(RespState(true, null, null))
            val list = db.getDirs()
            dirRepoList.postValue(RespState(false, null, list))
        }
    }

    fun saveDir(name: String) {
        viewModelScope.launch {
            db.insertInvoiceDir(name)
        }
    }

    fun getSameName(name: String) {
        viewModelScope.launch {
            val sameName = db.getDirsByName(name)
            // True when no directory with this name exists, since the lookup returns null in that
            // case.
            isNameFree.postValue(sameName == null)
        }
    }

    fun updateDirName(dirRepo: DirRepo) {
        viewModelScope.launch {
            db.updateDirs(dirRepo)
        }
    }

    fun deleteDir(dirRepo: DirRepo) {
        viewModelScope.launch {
            db.deleteDir(dirRepo)
        }
    }

    fun getInvoiceByDirId(id: Int) {
        viewModelScope.launch {
            invoiceList.postValue(db.getInvoiceByDirId(id))
        }
    }

    // Recounts the number of invoices and their total amount for each directory
    fun getAllInvoice(dirs: List<DirRepo>) {
        viewModelScope.launch {
            val invoice = db.getAllInvoice()
            dirs.forEach { dir ->
                dir.num = 0
                dir.total = 0.0f
                invoice.forEach { bean ->
                    val invoiceBean = GsonUtils.fromJson(bean.json, InvoiceBean::class.java)
                    if (bean.dirId == dir.id) {
                        // Only the first identify result of each invoice is read for its total.
                        val total = invoiceBean.response.data.identify_results[0].details.total
                        if (!total.isNullOrEmpty())
                            dir.total += total.string2Float()
                        // An invoice whose total is null, empty or no number still counts toward
                        // num but adds nothing to total.
                        dir.num++
                    }
                }
            }
            allInvoice.postValue(dirs)
        }
    }

    fun getInvoiceUnCheck() {
        viewModelScope.launch {
            // 0 selects invoices not yet checked; getInvoiceChecked uses 1.
            invoiceUnCheck.postValue(db.getInvoiceByCheck(0))
        }
    }

    fun getInvoiceChecked() {
        viewModelScope.launch {
            invoiceChecked.postValue(db.getInvoiceByCheck(1))
        }
    }

    fun checkInvoice(invoiceList: List<InvoiceRepo>) {
        // With nothing ticked there is nothing to check: posting the loading state would leave it
        // showing, as no result follows.
        if (invoiceList.isEmpty()) return
        viewModelScope.launch {
            checkStatus.postValue(RespState(true, null, null))
            // Invoices are checked one after another, and each posts its own result. As postValue
            // keeps only the latest pending value, an observer may see just the last result of a
            // batch.
            invoiceList.forEach {
                when (val result = homeRepository.checkInvoice(it)) {
                    is Results.Success -> {
                        checkStatus.postValue(RespState(false, null, result.data))
                    }
                    is Results.Failure -> {
                        checkStatus.postValue(RespState(false, result.error, null))
                    }

                }
            }
        }
    }
}

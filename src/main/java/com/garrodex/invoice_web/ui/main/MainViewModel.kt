/*
 * Lets the main screen check for a stored token, upload a file and load the default directory
 * through two repositories. Work runs in viewModelScope, and results reach observers only through
 * the two LiveData fields.
 */
package com.garrodex.invoice_web.ui.main

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.garrodex.invoice_web.base.BaseViewModel
import com.garrodex.invoice_web.base.Results
import com.garrodex.invoice_web.entity.DirRepo
import com.garrodex.invoice_web.entity.InvoiceBean
import com.garrodex.invoice_web.repository.UserInfoRepository
import com.garrodex.invoice_web.ui.login.RespState
import kotlinx.coroutines.launch

class MainViewModel(private val repo: UserInfoRepository, private val mainRepo: MainRepository)
    : BaseViewModel() {

    val uploadStatus = MutableLiveData<RespState<InvoiceBean>>()
    val defaultDir = MutableLiveData<DirRepo>()


    /**
     * 本地没有token时返回true，并添加默认目录
     */
    fun needLogin(): Boolean {
        val noToken: Boolean = TextUtils.isEmpty(repo.token)
        if (noToken) {
            // Adding the default directory runs asynchronously, so true is returned before it
            // finishes.
            viewModelScope.launch {
                mainRepo.addDefaultDir()
            }
            return true
        } else {
            return false
        }
    }

    fun upload(filePath: String?) {
        filePath?.let {
            viewModelScope.launch {
                // Observers first get a loading state, then a second state with loading false that
                // carries either the error or the data. A null path posts nothing.
                uploadStatus.postValue(RespState(true, null, null))
                val response: Results<InvoiceBean> = mainRepo.upload(it)
                if (response is Results.Failure) {
                    uploadStatus.postValue(RespState(false, response.error, null))
                } else if (response is Results.Success) {
                    uploadStatus.postValue(RespState(false, null, response.data))
                }
            }
        }
    }

    fun getDefaultDir() {
        viewModelScope.launch {
            // The result is delivered only through defaultDir, not returned.
            defaultDir.postValue(mainRepo.getDefaultDir())
        }
    }

}

package com.garrodex.invoice_web.ui.main

import com.garrodex.invoice_web.base.Results
import com.garrodex.invoice_web.db.InvoiceLocalDataSource
import com.garrodex.invoice_web.entity.DirRepo
import com.garrodex.invoice_web.entity.InvoiceBean
import com.garrodex.invoice_web.http.Errors
import com.garrodex.invoice_web.http.processApiResponse
import com.garrodex.invoice_web.http.service.ServiceManager
import com.garrodex.invoice_web.repository.UserInfoRepository
import com.dalsazo.lib.utils.FileUtils
import org.json.JSONObject
import timber.log.Timber
import java.io.IOException

class MainRepository(
    private val dataSource: InvoiceLocalDataSource,
    private val serviceManager: ServiceManager,
    private val userInfoRepository: UserInfoRepository
) {
    /**
     * Sends the file base64-encoded in a JSON body, with the name and password the user logged in
     * with, then stamps the returned bean with the local path and upload time in epoch milliseconds.
     */
    suspend fun upload(filePath: String): Results<InvoiceBean> {
        val base64 = FileUtils.string2Base64(filePath)
        val jsObjRoot = JSONObject()
        val jsObjFile = JSONObject()
        jsObjRoot.put("user", userInfoRepository.userName)
        jsObjRoot.put("pwd", userInfoRepository.pwd)
        jsObjRoot.put("company", "zp")

        jsObjFile.put("base64", base64)
        jsObjFile.put("name", FileUtils.getFileName(filePath))

        jsObjRoot.put("file", jsObjFile)

        val result = try {
            serviceManager.invoiceService.uploadImg(jsObjRoot.toString())
        } catch (e: IOException) {
            return Results.failure(Errors.NetworkError())
        }
        result.body()?.filePath = filePath
        result.body()?.date = System.currentTimeMillis()
        return processApiResponse(result)
    }

    suspend fun addDefaultDir() {
        // Inserts unconditionally; nothing here checks whether a directory with this name already
        // exists.
        dataSource.insertInvoiceDir("发票夹")
    }

    suspend fun getDirs(): List<DirRepo> {
        val dirs = dataSource.getDirs()
        Timber.d(dirs.toString())
        return dirs
    }

    /**
     * The default directory is whichever comes first in the order getDirs returns; null when there
     * is none yet (a token stored by the web login before any native start added one).
     */
    suspend fun getDefaultDir(): DirRepo? {
        return dataSource.getDirs().firstOrNull()
    }

}

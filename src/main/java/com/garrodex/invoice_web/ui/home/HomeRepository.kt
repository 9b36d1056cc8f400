/*
 * Verifies a stored invoice with a remote check service. It parses the invoice's saved recognition
 * JSON and builds a query URL from the first recognized result. It sends that URL through the
 * invoice service and marks the invoice checked in the local data source when the service reports
 * success. Network IO failures come back as a NetworkError result rather than an exception.
 */
package com.garrodex.invoice_web.ui.home

import com.garrodex.invoice_web.base.Results
import com.garrodex.invoice_web.db.InvoiceLocalDataSource
import com.garrodex.invoice_web.entity.CheckResult
import com.garrodex.invoice_web.entity.InvoiceBean
import com.garrodex.invoice_web.entity.InvoiceRepo
import com.garrodex.invoice_web.http.Errors
import com.garrodex.invoice_web.http.processApiResponse
import com.garrodex.invoice_web.http.service.ServiceManager
import com.dalsazo.lib.utils.GsonUtils
import com.dalsazo.lib.utils.TimeUtils
import org.json.JSONObject
import retrofit2.Response
import java.io.IOException
import java.net.URLEncoder

class HomeRepository(
    private val serviceManager: ServiceManager,
    private val db: InvoiceLocalDataSource
) {

    suspend fun checkInvoice(invoice: InvoiceRepo): Results<CheckResult> {
        val invoiceBean =
            GsonUtils.fromJson(invoice.json, InvoiceBean::class.java)
        // Only the first identify result is read, so the parsed list must hold at least one entry
        // or indexing throws.
        val details = invoiceBean.response.data.identify_results[0].details
        val date = TimeUtils.string2Date(
            details.date,
            TimeUtils.getNoHMSChineseFormat()
        )
        // Rewrites the date in place from one TimeUtils format to another, so inv_date carries the
        // reformatted string.
        details.date = TimeUtils.date2String(
            date,
            TimeUtils.getNoUnitChineseFormat()
        )
        // Any type code not listed here is sent as an empty inv_type.
        val type = when (invoiceBean.response.data.identify_results[0].type) {
            "10100" -> "OCR_TYPE_01"
            "10101" -> "OCR_TYPE_03"
            "10102" -> "OCR_TYPE_04"
            "10103" -> "OCR_TYPE_15"
            else -> ""
        }
        var urlStr = "https://ocr.sdiyun.cn/api/doAction.pa?action=api_authInvoiceCheck&company=zp"
        // Values go through encodeQueryValue, so reserved characters are percent-encoded before
        // being appended.
        urlStr += "&inv_date=" + encodeQueryValue(details.date)
        urlStr += "&inv_type=" + encodeQueryValue(type)
        urlStr += "&inv_no=" + encodeQueryValue(details.number)
        urlStr += "&inv_amount=" + encodeQueryValue(details.total)
        if (!details.code.isNullOrEmpty()) {
            urlStr += "&inv_code=" + encodeQueryValue(details.code)
        }
        if (!details.check_code.isNullOrEmpty()) {
            // Only the last six characters of the check code are sent
            val check: String = details.check_code!!.takeLast(6)
            urlStr += "&inv_6check=" + encodeQueryValue(check)
        }
        val requestExternal = JSONObject()
        requestExternal.put("user", "develop")
        // Only IOException is caught; other exceptions from the service call reach the caller.
        val response: Response<CheckResult> = try {
            serviceManager.invoiceService.checkInvoice(urlStr, requestExternal.toString())
        } catch (e: IOException) {
            return Results.failure(Errors.NetworkError())
        }
        val result = processApiResponse(response)
        // A Success result is not enough: the invoice is flagged isCheck = 1 and persisted only
        // when the body code is "0000". The result is returned either way.
        if (result is Results.Success && result.data.code == "0000") {
            invoice.isCheck = 1
            db.updateInvoice(invoice)
        }
        return result
    }

    /**
     * Encodes value.toString() as UTF-8 form data, so a space becomes '+'.
     */
    private fun encodeQueryValue(value: Any?): String =
        URLEncoder.encode(value.toString(), "UTF-8")

}

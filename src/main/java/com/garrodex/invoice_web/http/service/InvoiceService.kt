/*
 * Declares suspending Retrofit calls that each post a form-encoded "param" field. Photo
 * recognition goes to a fixed absolute endpoint, and the duplicate check goes to whatever URL the
 * caller passes.
 */
package com.garrodex.invoice_web.http.service

import com.garrodex.invoice_web.entity.CheckResult
import com.garrodex.invoice_web.entity.InvoiceBean
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * Both calls return the raw Response so that a caller, for example processApiResponse, decides how
 * to treat non-success statuses.
 */
interface InvoiceService {

    /**
     * 拍照识别
     */
    @FormUrlEncoded
    @POST("https://ocr-file.example/api/doAction.pa?action=api_zp_getOcrTimely&company=zp")
    suspend fun uploadImg(
            @Field("param") param: String
    ): Response<InvoiceBean>


    /**
     * 重复验证
     */
    @FormUrlEncoded
    @POST
    suspend fun checkInvoice(
            @Url url: String,
            @Field("param") param: String
    ): Response<CheckResult>

}

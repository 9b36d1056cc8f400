/*
 * Declares a suspending GET on a base-relative path that sends user and pwd as query parameters
 * and returns the UserToken response.
 */
package com.garrodex.invoice_web.http.service

import com.garrodex.invoice_web.entity.UserToken
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface LoginService {

    @GET("APPLogin.jsp")
    suspend fun login(
            @Query("user") userId: String,
            @Query("pwd") pwd: String
    ): Response<UserToken>
}

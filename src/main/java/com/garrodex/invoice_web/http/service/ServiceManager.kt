/*
 * Bundles the login and invoice Retrofit services so they travel together.
 */
package com.garrodex.invoice_web.http.service

data class ServiceManager(
        val loginService: LoginService,
        val invoiceService: InvoiceService
)

/*
 * Process-wide singleton that writes the token and company values from SPUtils into the WebView
 * cookie store for a url, then flushes.
 */
package com.garrodex.invoice_web.util

import android.webkit.CookieManager
import com.dalsazo.lib.utils.SPUtils
import com.garrodex.invoice_web.Constants

/**
 * Hands the login token and company to the WebView's cookie store for the page's url.
 */
class CookieManagerProxy private constructor() {

    fun syncCookies(url: String) {
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // Values are read fresh on each call; a missing key yields an empty cookie value.
        cookieManager.setCookie(url, "${Constants.TOKEN}=${SPUtils.getInstance().getString(Constants.TOKEN)}")
        cookieManager.setCookie(url, "${Constants.COMPANY}=${SPUtils.getInstance().getString(Constants.COMPANY)}")
        // Flush persists the cookies to storage now.
        cookieManager.flush()
    }

    companion object {
        private val INSTANCE = CookieManagerProxy()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}

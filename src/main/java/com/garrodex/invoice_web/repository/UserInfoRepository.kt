/*
 * Exposes saved user fields as String properties delegated to SharedPreferences, so each read and
 * write goes through the preference key named beside it. The companion hands the constructor
 * reference to SingletonHolderSingleArg, which builds the repository from a SharedPreferences
 * argument.
 */
package com.garrodex.invoice_web.repository

import android.content.SharedPreferences
import com.qingmei2.architecture.core.util.SingletonHolderSingleArg
import com.qingmei2.architecture.core.util.prefs.string

class UserInfoRepository(prefs: SharedPreferences) {
    /**
     * An unset key reads back as its empty-string default.
     */
    var token by prefs.string(key = "token", default = "")
    var company by prefs.string(key = "company", default = "")
    var homeUrl by prefs.string(key = "home_url", default = "")
    var userName by prefs.string(key = "userName", default = "")
    var pwd by prefs.string(key = "pwd", default = "")

    companion object : SingletonHolderSingleArg<UserInfoRepository, SharedPreferences>(::UserInfoRepository)
}

/*
 * Gathers string constants, mostly short lowercase keys, plus one default directory name.
 */
package com.garrodex.invoice_web

object Constants {
    const val HOST = "host"
    const val COMPANY = "company"
    const val USER_NAME = "user_name"
    const val USER_PWD = "user_pwd"
    const val IS_SAVE_PWD = "is_save_pwd"
    const val TOKEN = "token"
    const val HOME_URL = "home_url"

    const val DEFAULT_DIR = "发票夹"
}

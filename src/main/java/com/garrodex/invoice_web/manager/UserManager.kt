/*
 * Holds one process-wide UserToken, and reading it before assignment throws.
 */
package com.garrodex.invoice_web.manager

import com.garrodex.invoice_web.entity.UserToken

object UserManager {
    lateinit var INSTANCE: UserToken
}

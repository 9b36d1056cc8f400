package com.garrodex.invoice_web.entity

/**
 * @描述 封装检查结果
 */
data class CheckResult(val code: String, val msg: String, val uuid: String)

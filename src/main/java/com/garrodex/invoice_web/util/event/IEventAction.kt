/*
 * Distinct integer codes, 2001 to 2003, that identify event kinds.
 */
package com.garrodex.invoice_web.util.event

const val UPDATE_TABLE_DIR = 2001;//表格目录刷新
const val UPDATE_HOME_DIR = 2002;//首页目录刷新
const val UPDATE_CHECK = 2003;//校对内容

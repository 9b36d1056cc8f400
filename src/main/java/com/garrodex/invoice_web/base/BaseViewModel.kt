/*
 * Common ViewModel parent that adds nothing to the androidx ViewModel yet.
 */
package com.garrodex.invoice_web.base

import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel()

package com.garrodex.invoice_web.util

/**
 * An empty string gives 0f and "1.5" gives 1.5f. Any other non-number, including blanks, gives 0f
 * too.
 */
fun String.string2Float(): Float {
    return this.toFloatOrNull() ?: 0f
}

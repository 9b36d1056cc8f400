// Stand-in for the qingmei2 architecture core (not served): only what this app uses.
package com.qingmei2.architecture.core.util.prefs

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A String property stored in these preferences under [key].
 */
fun SharedPreferences.string(key: String, default: String = ""): ReadWriteProperty<Any, String> =
    object : ReadWriteProperty<Any, String> {
        override fun getValue(thisRef: Any, property: KProperty<*>): String =
            getString(key, default) ?: default

        override fun setValue(thisRef: Any, property: KProperty<*>, value: String) =
            edit().putString(key, value).apply()
    }

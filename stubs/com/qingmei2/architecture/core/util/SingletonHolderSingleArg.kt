// Stand-in for the qingmei2 architecture core (not served): only what this app uses.
package com.qingmei2.architecture.core.util

/**
 * Builds the instance from the first argument given, then hands back that same instance.
 */
open class SingletonHolderSingleArg<out T, in A>(private val creator: (A) -> T) {
    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T = instance ?: synchronized(this) {
        instance ?: creator(arg).also { instance = it }
    }
}

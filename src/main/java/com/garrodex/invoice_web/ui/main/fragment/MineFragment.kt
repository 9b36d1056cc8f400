/*
 * Fragment that passes fragment_mine to BaseFragment and does nothing in initView; deprecation
 * errors are suppressed for the whole file.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.garrodex.invoice_web.ui.main.fragment

import android.view.View
import com.garrodex.invoice_web.R
import com.garrodex.invoice_web.base.BaseFragment
import org.kodein.di.Kodein

class MineFragment : BaseFragment(R.layout.fragment_mine) {
    override val di: Kodein
        get() = TODO("Not yet implemented")

    override fun initView(view: View) {
    }
}

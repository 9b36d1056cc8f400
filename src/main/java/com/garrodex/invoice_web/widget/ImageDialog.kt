package com.garrodex.invoice_web.widget

import android.view.View
import android.widget.TextView

import com.garrodex.invoice_web.R
import com.dalsazo.lib.widget.dialog.BaseDialogFragment

import java.io.File

class ImageDialog(val file: File) : BaseDialogFragment() {

    override fun createDialog(view: View) {
        view.findViewById<TextView>(R.id.photoView).text = "22222"
    }

    /**
     * The layout must hold a TextView with id photoView, which createDialog writes to.
     */
    override fun getLayoutId() = R.layout.dialog_image


}

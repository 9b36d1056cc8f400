package com.garrodex.invoice_web.widget

import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.core.os.bundleOf

import com.garrodex.invoice_web.R
import com.dalsazo.lib.widget.dialog.BaseDialogFragment

import java.io.File

class ImageDialog() : BaseDialogFragment() {

    // Kept in the arguments, so the system can build the dialog again after a rotation or restore.
    constructor(file: File) : this() {
        arguments = bundleOf("file" to file)
    }

    val file: File get() = requireArguments().getSerializable("file") as File

    override fun createDialog(view: View) {
        view.findViewById<ImageView>(R.id.photoView).setImageURI(Uri.fromFile(file))
    }

    /**
     * The layout must hold an ImageView with id photoView, which createDialog shows the file in.
     */
    override fun getLayoutId() = R.layout.dialog_image


}

/*
 * A list adapter with one item_file row per File, binding only the file's name, without its path,
 * into its text view.
 */
package com.garrodex.invoice_web.activity.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garrodex.invoice_web.R
import java.io.File

/**
 * One row per extracted file, showing its name.
 */
class FileAdapter(files: MutableList<File>) :
    BaseQuickAdapter<File, BaseViewHolder>(R.layout.item_file, files) {
    override fun convert(holder: BaseViewHolder, item: File) {
        holder.setText(R.id.tv_file_name, item.name)
    }
}

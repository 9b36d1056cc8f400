/*
 * Binds each DirRepo to an item_dir row, showing the folder name, its total as text, and its
 * invoice count followed by the invoice_num string resource.
 */
package com.garrodex.invoice_web.ui.home

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garrodex.invoice_web.R
import com.garrodex.invoice_web.entity.DirRepo

class DirAdapter : BaseQuickAdapter<DirRepo, BaseViewHolder>(R.layout.item_dir) {
    override fun convert(holder: BaseViewHolder, item: DirRepo) {
        holder.itemView.findViewById<TextView>(R.id.tv_dir_name).text = item.dir
        holder.itemView.findViewById<TextView>(R.id.tv_total).text = item.total.toString()
        // For num 3 the text is "3" joined directly to the invoice_num string, with no separator.
        holder.itemView.findViewById<TextView>(R.id.tv_num).text =
            item.num.toString() + context.getString(R.string.invoice_num)
    }
}

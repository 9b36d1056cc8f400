/*
 * Binds each stored invoice record to one list row. The record's JSON is parsed into an
 * InvoiceBean, and the first identify result supplies the kind and total. Glide then loads the
 * image from the bean's file path. The checkbox state and visibility are set again on every bind,
 * so rows only update after they are rebound.
 */
package com.garrodex.invoice_web.ui.home

import android.view.View

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garrodex.invoice_web.R
import com.garrodex.invoice_web.entity.InvoiceBean
import com.garrodex.invoice_web.entity.InvoiceRepo
import com.dalsazo.lib.utils.GsonUtils
import com.dalsazo.lib.utils.TimeUtils

import kotlinx.android.synthetic.main.item_invoice.view.*

class InvoiceAdapter :
    BaseQuickAdapter<InvoiceRepo, BaseViewHolder>(R.layout.item_invoice) {
    var isShowCheckBox: Boolean = false
    override fun convert(holder: BaseViewHolder, item: InvoiceRepo) {
        val bean = GsonUtils.fromJson(item.json, InvoiceBean::class.java)
        // Only the first identify result is shown, and an empty results list throws here.
        val details = bean.response.data.identify_results[0].details
        holder.itemView.tv_kind.text = details.kind
        holder.itemView.tv_money.text = details.total
        holder.itemView.tv_date.text =
            "拍照时间 "+TimeUtils.millis2String(bean.date, TimeUtils.getHMSFormatOfLine())
        Glide.with(context)
            .load(bean.filePath)
            .into(holder.itemView.iv_invoice)

        // The tick is reset from item.isSelect on every bind, so a recycled row never keeps the
        // previous item's state.
        holder.itemView.cb_uncheck.isChecked = item.isSelect
        if (isShowCheckBox) {
            holder.itemView.cb_uncheck.visibility = View.VISIBLE
        } else {
            holder.itemView.cb_uncheck.visibility = View.GONE
        }
    }
}

/*
 * Shows the checked invoices in a RecyclerView, fed by HomeViewModel's invoiceChecked data.
 * initView requests that data and observes it, replacing the adapter's list on each emission.
 * Tapping a row toggles its selection when checkboxes are shown, or else opens InvoiceActivity
 * with the parsed invoice, the stored record and an update flag. The fragment also subscribes to
 * the event bus and reloads the list when UPDATE_TABLE_DIR arrives.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.garrodex.invoice_web.ui.home.check

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.garrodex.invoice_web.R
import com.garrodex.invoice_web.base.BaseFragment
import com.garrodex.invoice_web.entity.DirRepo
import com.garrodex.invoice_web.entity.InvoiceBean
import com.garrodex.invoice_web.ui.home.HomeViewModel
import com.garrodex.invoice_web.ui.home.InvoiceAdapter
import com.garrodex.invoice_web.ui.home.homeKodeinModule
import com.garrodex.invoice_web.ui.invoice.InvoiceActivity
import com.garrodex.invoice_web.util.event.UPDATE_TABLE_DIR
import com.dalsazo.lib.event.Event
import com.dalsazo.lib.utils.GsonUtils
import com.qingmei2.architecture.core.ext.observe

import kotlinx.android.synthetic.main.base_recycler_view.*

import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class CheckedFragment : BaseFragment(R.layout.base_recycler_view), OnItemClickListener {
    /**
     * mViewModel below is resolved from this container, so HomeViewModel must be bound either in
     * the parent or in homeKodeinModule.
     */
    override val di: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(homeKodeinModule)
    }
    private val mViewModel: HomeViewModel by instance()
    private var dir: DirRepo? = null
    override fun initView(view: View) {
        recyclerView.layoutManager = LinearLayoutManager(activity)
        invoiceAdapter = InvoiceAdapter()
        recyclerView.adapter = invoiceAdapter
        invoiceAdapter.setOnItemClickListener(this)
        mViewModel.getInvoiceChecked()
        observe(mViewModel.invoiceChecked) {
            // setList swaps in the whole new list, so any isSelect toggles made on the old items
            // are dropped.
            invoiceAdapter.setList(it)
        }
    }

    /**
     * Assigned only in initView, so onItemClick and the observer depend on initView having run
     * first.
     */
    private lateinit var invoiceAdapter: InvoiceAdapter
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (invoiceAdapter.isShowCheckBox){
            // The record's isSelect is flipped in place and only this row is rebound; convert
            // copies the new value back into the checkbox.
            invoiceAdapter.data[position].isSelect = !invoiceAdapter.data[position].isSelect
            invoiceAdapter.notifyItemChanged(position)
        }else{
            // The JSON is parsed again for the "data" extra. Both objects travel in the Intent, so
            // InvoiceBean and the record type must be Parcelable or Serializable. isUpdate is
            // always true when opening from this list.
            startActivity(
                Intent(activity, InvoiceActivity::class.java)
                    .putExtra("data",
                        GsonUtils.fromJson(invoiceAdapter.data[position].json,InvoiceBean::class.java)
                    )
                    .putExtra("repo", invoiceAdapter.data[position])
                    .putExtra("isUpdate", true)
            )
        }
    }

    override fun onEventBus(event: Event<*>?) {
        super.onEventBus(event)
        // The base handler runs first for every event. Only UPDATE_TABLE_DIR reloads the list here, and
        // a null event throws.
        if (event!!.action == UPDATE_TABLE_DIR){
            mViewModel.getInvoiceChecked()
        }
    }
    /**
     * Returning true subscribes this fragment to events, without which the reload never
     * arrives.
     */
    override fun regEvent(): Boolean {
        return true
    }

}

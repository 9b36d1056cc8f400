/*
 * Lists the unchecked invoices and lets the user either open one for editing or, in selection
 * mode, mark several and send them for checking. The list comes from HomeViewModel's
 * invoiceUnCheck and is pushed into InvoiceAdapter. Event-bus messages reload that list or turn
 * selection mode on and off. The adapter's isShowCheckBox flag is the state that decides what a
 * row tap does and whether tv_check is shown.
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
import com.garrodex.invoice_web.entity.CheckResult
import com.garrodex.invoice_web.entity.InvoiceBean
import com.garrodex.invoice_web.entity.InvoiceRepo
import com.garrodex.invoice_web.ui.home.HomeViewModel
import com.garrodex.invoice_web.ui.home.InvoiceAdapter
import com.garrodex.invoice_web.ui.home.homeKodeinModule
import com.garrodex.invoice_web.ui.invoice.InvoiceActivity
import com.garrodex.invoice_web.ui.login.RespState
import com.garrodex.invoice_web.util.event.UPDATE_CHECK
import com.garrodex.invoice_web.util.event.UPDATE_TABLE_DIR
import com.dalsazo.lib.event.Event
import com.dalsazo.lib.utils.EventBusUtils
import com.dalsazo.lib.utils.GsonUtils
import com.qingmei2.architecture.core.ext.observe
import com.qingmei2.architecture.core.ext.toast
import kotlinx.android.synthetic.main.fragment_uncheck.*
import org.kodein.di.Kodein
import org.kodein.di.instance

class UncheckFragment : BaseFragment(R.layout.fragment_uncheck), OnItemClickListener {

    /**
     * Lazily builds a container that extends the parent graph with homeKodeinModule; mViewModel
     * below is resolved from it on first access.
     */
    override val di: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(homeKodeinModule)
    }

    private val mViewModel by instance<HomeViewModel>()

    override fun regEvent(): Boolean = true

    override fun onEventBus(event: Event<*>?) {
        super.onEventBus(event)
        // A null event fails here with a NullPointerException before any action is matched.
        when (event!!.action) {
            UPDATE_TABLE_DIR -> mViewModel.getInvoiceUnCheck()
            UPDATE_CHECK -> {
                // UPDATE_CHECK must carry a Boolean; any other payload throws ClassCastException.
                val isShow = event.data as Boolean
                invoiceAdapter.isShowCheckBox = isShow
                invoiceAdapter.notifyDataSetChanged()
                if (isShow) tv_check.visibility = View.VISIBLE else tv_check.visibility = View.GONE
            }
        }
    }

    /**
     * Assigned only in initView, so an UPDATE_CHECK event that arrives before initView would hit
     * an uninitialized property.
     */
    private lateinit var invoiceAdapter: InvoiceAdapter

    override fun initView(view: View) {
        rv_uncheck.layoutManager = LinearLayoutManager(activity)
        invoiceAdapter = InvoiceAdapter()
        rv_uncheck.adapter = invoiceAdapter
        invoiceAdapter.setOnItemClickListener(this)

        mViewModel.getInvoiceUnCheck()

        observe(mViewModel.invoiceUnCheck) {
            invoiceAdapter.setList(it)
        }
        tv_check.setOnClickListener {
            // Gathers the selected rows in adapter order; if nothing is selected, an empty list is
            // still passed to checkInvoice.
            val list = mutableListOf<InvoiceRepo>()
            invoiceAdapter.data.forEach { repo ->
                if (repo.isSelect) list.add(repo)
            }
            mViewModel.checkInvoice(list)
        }
        observe(mViewModel.checkStatus, ::checkState)
    }

    private fun checkState(state: RespState<CheckResult>) {
        if (state.isLoading) showLoading() else {
            dismissLoading()
            // Any finished check, success or failure, sends UPDATE_TABLE_DIR; this fragment handles it
            // itself, so the unchecked list reloads after each check.
            EventBusUtils.sendEvent(Event(UPDATE_TABLE_DIR))
        }
        // Code "0000" counts as success; any other code shows the server's msg as a toast. This is
        // checked for every state that carries data, loading or not.
        state.data?.let {
            if (it.code != "0000") activity!!.toast(it.msg)
        }

    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (invoiceAdapter.isShowCheckBox) {
            // Selection mode only flips the row's flag, and notifyItemChanged redraws just that
            // row.
            invoiceAdapter.data[position].isSelect = !invoiceAdapter.data[position].isSelect
            invoiceAdapter.notifyItemChanged(position)
        } else {
            val intent = Intent(activity, InvoiceActivity::class.java).apply {
                // The row's stored JSON is parsed into an InvoiceBean and sent along with the row
                // itself; isUpdate is set to true.
                val invoice =
                    GsonUtils.fromJson(invoiceAdapter.data[position].json, InvoiceBean::class.java)
                putExtra("data", invoice)
                putExtra("repo", invoiceAdapter.data[position])
                putExtra("isUpdate", true)
            }
            startActivity(intent)
        }
    }
}

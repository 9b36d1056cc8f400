/*
 * Shows one invoice folder, received as the "data" argument, with its name, date, total spending
 * and a list of its invoices loaded through HomeViewModel. While this fragment exists the folder
 * is published as MainActivity.currentDir, and onDestroy puts MainActivity.defaultDir back. The
 * list is filled only by the invoiceList observer, so the first load in initView and every reload
 * started by UPDATE_TABLE_DIR reach the adapter the same way. Tapping a row starts InvoiceActivity
 * with the parsed invoice, the folder, the row and isUpdate set to true.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.garrodex.invoice_web.ui.home

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garrodex.invoice_web.R
import com.garrodex.invoice_web.base.BaseFragment
import com.garrodex.invoice_web.entity.DirRepo
import com.garrodex.invoice_web.entity.InvoiceBean
import com.garrodex.invoice_web.ui.invoice.InvoiceActivity
import com.garrodex.invoice_web.ui.main.MainActivity
import com.garrodex.invoice_web.util.event.UPDATE_TABLE_DIR
import com.dalsazo.lib.event.Event
import com.dalsazo.lib.utils.GsonUtils
import com.dalsazo.lib.utils.TimeUtils
import com.dalsazo.lib.widget.RvItemDecoration
import com.qingmei2.architecture.core.ext.observe
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class DetailFragment : BaseFragment(R.layout.fragment_detail) {
    override val di: Kodein =
        Kodein.lazy {
            extend(parentKodein)
            import(homeKodeinModule)
        }

    private val mViewModel: HomeViewModel by instance()
    /**
     * Null until initView reads the argument; the event handler and the row click listener both
     * read it afterwards.
     */
    private var dir: DirRepo? = null

    /**
     * Subscribing lets the UPDATE_TABLE_DIR event from edit screens refresh this list.
     */
    override fun regEvent(): Boolean {
        return true
    }

    override fun onEventBus(event: Event<*>?) {
        super.onEventBus(event)
        when (event!!.action) {
            // Invoices of this folder changed: reload them
            UPDATE_TABLE_DIR -> {
                // Reloads by the id of the folder stored in initView; the new list reaches the
                // adapter through the invoiceList observer.
                mViewModel.getInvoiceByDirId(dir!!.id)
            }
        }
    }

    override fun initView(view: View) {
        dir = arguments?.getParcelable("data")
        // Assigned even when no folder was passed, so currentDir can be null until onDestroy
        // resets it.
        MainActivity.currentDir = dir
        if (dir != null) {
            requireView().findViewById<TextView>(R.id.tv_title).text = dir!!.dir
            requireView().findViewById<TextView>(R.id.tv_date).text =
                TimeUtils.millis2String(dir!!.date, TimeUtils.getYMFormat())
            requireView().findViewById<TextView>(R.id.tv_total).text = "支出${dir!!.total}"
            mViewModel.getInvoiceByDirId(dir!!.id)
        }

        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            Navigation.findNavController(view).popBackStack()
        }

        requireView().findViewById<RecyclerView>(R.id.rv_invoice).layoutManager = LinearLayoutManager(activity)
        val invoiceAdapter = InvoiceAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv_invoice).adapter = invoiceAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_invoice).addItemDecoration(
            RvItemDecoration()
        )

        // position indexes invoiceAdapter.data, the list last set by the observer.
        invoiceAdapter.setOnItemClickListener { _, _, position ->
            val intent = Intent(activity, InvoiceActivity::class.java)
            // The row's json string is parsed into an InvoiceBean for "data", while the row itself
            // goes under "repo".
            intent.putExtra(
                "data",
                GsonUtils.fromJson(
                    invoiceAdapter.data[position].json,
                    InvoiceBean::class.java
                )
            )
            intent.putExtra("dir", dir)
            intent.putExtra("repo", invoiceAdapter.data[position])
            intent.putExtra("isUpdate", true)
            startActivity(intent)
        }

        // Each emission replaces the whole list, including reloads started by UPDATE_TABLE_DIR.
        observe(
            mViewModel.invoiceList
        ) { list ->
            invoiceAdapter.setList(list)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Puts the default folder back as current once this screen is destroyed.
        MainActivity.currentDir = MainActivity.defaultDir
    }
}

/*
 * Shows an invoice passed in the intent, lets the user edit its recognized fields, and saves,
 * updates or deletes it through InvoiceViewModel. onCreate reads the bean, directory, isUpdate
 * flag and stored repo from the extras, fills the InfoTextViews from the first identify result's
 * details, and wires the click handlers. Saving first copies every field back into the bean with
 * updateInvoiceBean, which also works out how far the total moved since the screen opened.
 * ViewModel LiveData drive the loading view; when an operation finishes, an UPDATE_TABLE_DIR event
 * is sent and the screen closes.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.garrodex.invoice_web.ui.invoice

import android.app.DatePickerDialog
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.garrodex.invoice_web.R
import com.garrodex.invoice_web.base.BaseActivity
import com.garrodex.invoice_web.entity.DirRepo
import com.garrodex.invoice_web.entity.InvoiceBean
import com.garrodex.invoice_web.entity.InvoiceRepo
import com.garrodex.invoice_web.util.string2Float
import com.garrodex.invoice_web.widget.InfoTextView
import com.garrodex.invoice_web.util.event.UPDATE_TABLE_DIR
import com.dalsazo.lib.event.Event
import com.dalsazo.lib.utils.EventBusUtils
import com.dalsazo.lib.utils.GsonUtils
import com.dalsazo.lib.utils.WindowUtils
import com.qingmei2.architecture.core.ext.observe
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class InvoiceActivity : BaseActivity(R.layout.activity_invoice) {

    /**
     * Built lazily on top of parentKodein plus invoiceKodeinModule, so mViewModel is resolved from
     * this graph the first time it is read.
     */
    override val di = Kodein.lazy {
        extend(parentKodein)
        import(invoiceKodeinModule)
    }

    private val mViewModel by instance<InvoiceViewModel>()

    private var invoiceBean: InvoiceBean? = null
    /**
     * Total as it was when the screen opened; the baseline for diffTotal.
     */
    private var oldTotal: String? = null
    /**
     * Change in the total, computed on save and passed to updateInvoiceRepo together with the
     * directory id.
     */
    private var diffTotal = 0F

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowUtils.fitWindows(window)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // If the "data" extra is missing, invoiceBean stays null and the whole let block below is
        // skipped, leaving only the back button working.
        invoiceBean = intent.getParcelableExtra("data")
        val dir = intent.getParcelableExtra<DirRepo>("dir")
        val isUpdate = intent.getBooleanExtra("isUpdate", false)
        val invoiceRepo = intent.getParcelableExtra<InvoiceRepo>("repo")
        invoiceBean?.let { invoice ->
            val detail = invoice.response.data.identify_results[0].details
            // Only the first identify result is shown and edited; the others are left as they are.
            oldTotal = detail.total
            // With no directory extra, the directory is fetched by the bean's dirId, and the
            // dirData observer below then calls setDirInfo.
            if (dir == null) {
                mViewModel.getDirById(invoice.dirId)
            }
            dir?.let {
                setDirInfo(it)
            }
            Glide.with(this)
                .load(invoice.filePath)
                .into(findViewById<ImageView>(R.id.iv_img))
            findViewById<InfoTextView>(R.id.itv_date).setValueText(detail.date, false)
            findViewById<InfoTextView>(R.id.itv_type).setValueText(detail.kind, false)
            findViewById<InfoTextView>(R.id.itv_total).setValueText(detail.total, false)
            findViewById<InfoTextView>(R.id.itv_num).setValueText(
                detail.number,
                false
            )
            findViewById<InfoTextView>(R.id.itv_train_num).setValueText(detail.train_number)
            findViewById<InfoTextView>(R.id.itv_seat_lev).setValueText(detail.seat)
            findViewById<InfoTextView>(R.id.itv_departure).setValueText(detail.station_geton)
            findViewById<InfoTextView>(R.id.itv_arrival).setValueText(detail.station_getoff)
            findViewById<InfoTextView>(R.id.itv_code).setValueText(detail.code)
            findViewById<InfoTextView>(R.id.itv_check_code).setValueText(
                detail.check_code
            )
            findViewById<InfoTextView>(R.id.itv_pre_tax).setValueText(detail.pretax_amount)
            findViewById<InfoTextView>(R.id.itv_tax).setValueText(detail.tax)
            findViewById<InfoTextView>(R.id.itv_buyer).setValueText(detail.buyer)
            findViewById<InfoTextView>(R.id.itv_buyer_num).setValueText(
                detail.buyer_tax_id
            )
            findViewById<InfoTextView>(R.id.itv_seller).setValueText(detail.seller)
            findViewById<InfoTextView>(R.id.itv_seller_num).setValueText(
                detail.seller_tax_id
            )
            findViewById<InfoTextView>(R.id.itv_date).setOnClickListener {
                val dialog = DatePickerDialog(this)
                // DatePickerDialog reports a zero-based month, so one is added before the date is
                // written as year, month and day text.
                dialog.setOnDateSetListener { _, year, month, dayOfMonth ->
                    findViewById<InfoTextView>(
                        R.id.itv_date
                    ).setValueText("${year}年${month + 1}月${dayOfMonth}日")
                }
                dialog.show()
            }
            findViewById<RelativeLayout>(R.id.rl_save).setOnClickListener {
                // This has to run before either branch, so that the serialized JSON or the saved
                // bean carries the edited values and diffTotal is current.
                updateInvoiceBean()
                if (isUpdate) {
                    // When isUpdate is set but no repo was passed, saving only updates the bean in
                    // memory.
                    if (invoiceRepo != null) {
                        // The repo keeps the invoice as JSON, so it is serialized again after the
                        // edits.
                        invoiceRepo.json = GsonUtils.toJson(invoiceBean)
                        mViewModel.updateInvoiceRepo(invoiceRepo, diffTotal, invoiceBean!!.dirId)
                    }
                } else {
                    mViewModel.saveInvoice(invoiceBean!!, invoiceBean!!.dirId)
                }
            }
            findViewById<TextView>(R.id.tv_delete).setOnClickListener {
                // A stored record is deleted only when editing an existing one, and the deleteData
                // observer closes the screen once it is gone; a new invoice is just discarded.
                if (isUpdate && invoiceRepo != null) {
                    mViewModel.deleteInvoiceRepo(invoiceRepo)
                } else finish()
            }
            // true shows the loading view; false dismisses it, sends UPDATE_TABLE_DIR and closes
            // the screen.
            observe(mViewModel.deleteData) {
                if (it) {
                    showLoading()
                } else {
                    dismissLoading()
                    EventBusUtils.sendEvent(Event<Any>(UPDATE_TABLE_DIR))
                    finish()
                }
            }
            // Save and update report through this LiveData and are handled the same way as
            // deletion: loading while true, then notify and close.
            observe(mViewModel.stateLiveData) {
                if (it) {
                    showLoading()
                } else {
                    dismissLoading()
                    EventBusUtils.sendEvent(Event<Any>(UPDATE_TABLE_DIR))
                    finish()
                }
            }
            // Fires after getDirById, and covers the case where no directory extra was supplied.
            observe(mViewModel.dirData) {
                setDirInfo(it)
            }
        }
    }

    /**
     * Shows the directory name in the title and the directory field, and stores its id in the bean
     * so that save and update file the invoice there. The !! holds because it is only called from
     * inside the invoiceBean let block.
     */
    private fun setDirInfo(dir: DirRepo) {
        findViewById<TextView>(R.id.tv_type).text = dir.dir
        findViewById<InfoTextView>(R.id.itv_dir).setValueText(dir.dir)
        invoiceBean!!.dirId = dir.id
    }

    /**
     * Reads every InfoTextView back into the first result's details. It has to run before each
     * save, because the edits exist only in the views until then.
     */
    private fun updateInvoiceBean() {
        invoiceBean!!.let {
            val detail = it.response.data.identify_results[0].details
            detail.date = findViewById<InfoTextView>(R.id.itv_date).getText()
            detail.kind = findViewById<InfoTextView>(R.id.itv_type).getText()
            detail.total = findViewById<InfoTextView>(R.id.itv_total).getText()
            detail.code = findViewById<InfoTextView>(R.id.itv_code).getText()
            detail.number = findViewById<InfoTextView>(R.id.itv_num).getText()
            detail.check_code = findViewById<InfoTextView>(R.id.itv_check_code).getText()
            detail.pretax_amount = findViewById<InfoTextView>(R.id.itv_pre_tax).getText()
            detail.tax = findViewById<InfoTextView>(R.id.itv_tax).getText()
            detail.buyer = findViewById<InfoTextView>(R.id.itv_buyer).getText()
            detail.buyer_tax_id = findViewById<InfoTextView>(R.id.itv_buyer_num).getText()
            detail.seller = findViewById<InfoTextView>(R.id.itv_seller).getText()
            detail.seller_tax_id = findViewById<InfoTextView>(R.id.itv_seller_num).getText()
            detail.train_number = findViewById<InfoTextView>(R.id.itv_train_num).getText()
            detail.seat = findViewById<InfoTextView>(R.id.itv_seat_lev).getText()
            detail.station_geton = findViewById<InfoTextView>(R.id.itv_departure).getText()
            detail.station_getoff = findViewById<InfoTextView>(R.id.itv_arrival).getText()
            // New total minus old total. If string2Float parses the plain numbers, an old "100"
            // edited to "120.5" gives 20.5; when oldTotal is null, the new total is subtracted
            // from itself and gives 0.
            diffTotal =
                detail.total!!.string2Float() - (oldTotal ?: detail.total!!).string2Float()
        }
    }
}

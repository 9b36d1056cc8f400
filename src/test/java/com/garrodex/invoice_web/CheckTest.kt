/*
 * Drives invoice checking against the local database and the test server. upload renders a
 * one-colour JPEG, sends it through MainRepository.upload, lets the caller alter the returned bean
 * and saves it into folder 1; checks then reads each stored invoice's isCheck flag in
 * getAllInvoice order. The first test ticks both uploads in CheckActivity and expects only the one
 * with a numeric number to move to the checked list, while the other stays unchecked and the
 * service's message shows as a toast. The second calls HomeRepository.checkInvoice directly on
 * hand-built rows and compares the query string the server recorded. It then points the HTTPS
 * proxy port at a closed socket to force a failure.
 */
package com.garrodex.invoice_web

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.garrodex.invoice_web.base.Results
import com.garrodex.invoice_web.db.InvoiceLocalDataSource
import com.garrodex.invoice_web.entity.CheckResult
import com.garrodex.invoice_web.entity.InvoiceBean
import com.garrodex.invoice_web.entity.InvoiceRepo
import com.garrodex.invoice_web.ui.home.HomeRepository
import com.garrodex.invoice_web.ui.home.check.CheckActivity
import com.garrodex.invoice_web.ui.invoice.InvoiceActivity
import com.garrodex.invoice_web.ui.invoice.InvoiceRepository
import com.garrodex.invoice_web.ui.main.MainActivity
import com.garrodex.invoice_web.ui.main.MainRepository
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.*
import org.junit.Test
import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.ServerSocket
import java.time.Duration

class CheckTest : AppTestBase() {

    /**
     * These are getters, so the container and the data source are looked up again on each access
     * instead of being held in fields.
     */
    private val di get() = (app as DIAware).di.direct
    private val db get() = di.instance<InvoiceLocalDataSource>()
    private fun checks() = runBlocking { db.getAllInvoice() }.map { it.isCheck }

    /** A picture made here, read by the OCR service, [edit]ed and saved in folder 1. */
    private fun upload(color: Int, edit: (InvoiceBean) -> Unit = {}) = runBlocking {
        // The file is named after the colour value, so the two uploads in a test write separate
        // files.
        val f = File(app.filesDir, "$color.jpg")
        f.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The cast fails the test if recognition returns anything other than Results.Success.
        val bean = (MainRepository(db, di.instance(), di.instance()).upload(f.path) as Results.Success).data
        // This runs before saving, so an altered number is what gets stored and later sent for
        // checking.
        edit(bean)
        InvoiceRepository(db).save(bean, 1)
    }

    @Test
    fun passingInvoiceMovesToCheckedTabRefusedOneStaysWithServiceMessage() {
        logIn()
        // Folder 1, which upload saves into, must exist before the uploads.
        runBlocking { db.insertInvoiceDir("发票夹") }
        upload(Color.CYAN)
        // A number containing a letter, which the service rejects with the toast text asserted
        // below.
        upload(Color.YELLOW) { it.response.data.identify_results[0].details.number = "8831A" }
        val main = launch(MainActivity::class.java).get()
        main.findViewById<View>(R.id.tv_check_invoice).performClick()
        // The click only records an intent, so it is launched here by hand.
        val check = launch(CheckActivity::class.java, nextStarted()).get()
        val unchecked = check.findViewById<RecyclerView>(R.id.rv_uncheck)
        val checked = check.findViewById<RecyclerView>(R.id.recyclerView)
        val tvCheck = check.findViewById<View>(R.id.tv_check)
        // Throws while position i has no bound view holder.
        fun row(i: Int) = unchecked.findViewHolderForAdapterPosition(i)!!.itemView
        waitFor { unchecked.adapter!!.itemCount == 2 && checked.adapter!!.itemCount == 0 }

        // Turns on selection mode, which shows tv_check and a checkbox on each row.
        check.findViewById<View>(R.id.tv_choose).performClick()
        waitFor { tvCheck.isShown && row(1).findViewById<View>(R.id.cb_uncheck).isShown }
        tvCheck.performClick() // nothing ticked: no request, no loading left showing
        waitFor { true }
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(listOf(0, 0), checks())

        // In selection mode a row click ticks the row instead of opening it.
        row(0).performClick()
        row(1).performClick()
        showScreen(check, "check-ticked")
        tvCheck.performClick()
        waitFor { ShadowToast.shownToastCount() > 0 && unchecked.adapter!!.itemCount == 1 && checked.adapter!!.itemCount == 1 }
        // The cyan invoice is now checked and the yellow one is still not.
        assertEquals(listOf(1, 0), checks())
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals("inv_no 不是数字: 8831A", ShadowToast.getTextOfLatestToast())
        // The loading dialog shown for the request is closed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        showScreen(check, "check-unchecked")

        // A second click leaves selection mode, so a row click now opens the invoice for editing.
        check.findViewById<View>(R.id.tv_choose).performClick()
        waitFor { !tvCheck.isShown }
        row(0).performClick()
        val edit = nextStarted()
        assertEquals(InvoiceActivity::class.java.name, edit.component!!.className)
        assertTrue(edit.getBooleanExtra("isUpdate", false))

        val titles = ArrayList<View>()
        // Finds the checked tab by its title; single also asserts that exactly one view carries
        // that text.
        check.window.decorView.findViewsWithText(titles, "已查验", View.FIND_VIEWS_WITH_TEXT)
        titles.single().performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(check.findViewById<View>(R.id.tv_choose).isShown)
        showScreen(check, "check-checked")
    }

    @Test
    fun checkRequestCarriesServiceFormatsAndFailsCleanlyWhenServiceIsDown() {
        // Builds an InvoiceRepo around one recognition result and checks it without storing it.
        fun check(type: String, code: String? = null, check: String? = null): Results<CheckResult> {
            // q quotes a value; for null the template prints the bare word null, so that JSON
            // field becomes null.
            fun q(v: String?) = v?.let { "\"$it\"" }
            val invoice = InvoiceRepo(0, """{"response":{"data":{"identify_results":[{"type":"$type","details":{"date":"2024年3月5日",
                "number":"00012","total":"9.50","code":${q(code)},"check_code":${q(check)}}}]}}}""", 1, 0)
            return runBlocking { HomeRepository(di.instance(), db).checkInvoice(invoice) }
        }
        // The query string of the last request the server received.
        fun sent() = server.requests.last().substringAfter("?")
        try {
            // Type 10100 maps to OCR_TYPE_01 and the date 2024年3月5日 to inv_date=20240305. Of the
            // 20-digit check code, only the last six digits, 567890, are sent.
            check("10100", "3100", "12345678901234567890")
            val q = "action=api_authInvoiceCheck&company=zp&inv_date=20240305&inv_type="
            assertEquals(q + "OCR_TYPE_01&inv_no=00012&inv_amount=9.50&inv_code=3100&inv_6check=567890", sent())
            // Type 10101 maps to OCR_TYPE_03, the empty code is left out and the four-digit check
            // code is sent whole.
            check("10101", "", "1234")
            assertEquals(q + "OCR_TYPE_03&inv_no=00012&inv_amount=9.50&inv_6check=1234", sent())
            // Type 10102 maps to OCR_TYPE_04.
            check("10102")
            assertTrue(sent().contains("=OCR_TYPE_04&"))
            // Type 10103 maps to OCR_TYPE_15; a null code and an empty check code both drop their
            // parameters.
            check("10103", null, "")
            assertEquals(q + "OCR_TYPE_15&inv_no=00012&inv_amount=9.50", sent())
            // A type without a mapping sends inv_type empty.
            check("10200")
            assertTrue(sent().contains("&inv_type=&"))
            // ServerSocket(0) takes a free port and releases it, so HTTPS requests through the
            // proxy meet a closed port.
            System.setProperty("https.proxyPort", ServerSocket(0).use { it.localPort }.toString())
            di.instance<OkHttpClient>().connectionPool().evictAll() // else the open tunnel is reused
            assertTrue(check("10100") is Results.Failure)
        } finally {
            // Restores the server's proxy port even when an assert fails, so later tests still
            // reach it.
            System.setProperty("https.proxyPort", server.proxyPort().toString())
        }
    }
}

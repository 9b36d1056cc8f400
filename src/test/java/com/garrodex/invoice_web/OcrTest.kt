/*
 * Covers the path from a captured picture to a saved invoice. MainActivity's camera button starts
 * CameraActivity with request 1001, which the test launches by hand; it then takes a photo or
 * picks one through the album picker (request 256) and feeds the camera's result back to
 * MainActivity. MainActivity uploads the picture and opens InvoiceActivity with the recognized
 * bean and the current folder. start must run first: it logs in, seeds 发票夹 and waits for
 * MainActivity to set currentDir, which invoiceOpened compares with the dir extra. The failure
 * test breaks the upload by pointing the HTTPS proxy at a closed port, and breaks the capture by
 * replacing the media folder with a file.
 */
package com.garrodex.invoice_web

import android.Manifest.permission.*
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import com.dalsazo.lib.constants.Constants
import com.garrodex.invoice_web.db.InvoiceLocalDataSource
import com.garrodex.invoice_web.entity.DirRepo
import com.garrodex.invoice_web.entity.InvoiceBean
import com.garrodex.invoice_web.ui.CameraActivity
import com.garrodex.invoice_web.ui.invoice.InvoiceActivity
import com.garrodex.invoice_web.ui.main.MainActivity
import com.vincent.filepicker.activity.ImagePickActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.net.ServerSocket
import java.time.Duration
import kotlin.random.Random

class OcrTest : AppTestBase() {

    private val db get() = (app as DIAware).di.direct.instance<InvoiceLocalDataSource>()
    /**
     * Set by start, so tests must call start before any helper that uses it.
     */
    private lateinit var main: MainActivity

    /** Logged in, with the folder 发票夹, MainActivity is up with its current folder and the permissions granted. */
    private fun start() {
        logIn()
        // Registers an external storage directory with the shadow environment.
        ShadowEnvironment.addExternalDir("sdcard")
        runBlocking { db.insertInvoiceDir("发票夹") }
        // Cleared because it is static and may still hold a folder from an earlier test; the wait
        // below then shows that this launch set it.
        MainActivity.currentDir = null
        main = launch(MainActivity::class.java).get()
        waitFor { MainActivity.currentDir != null }
        shadowOf(app).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Checks the request code of the activity started for result, and that the application saw the
     * same intent next.
     */
    private fun startedFor(from: Activity, code: Int): Intent {
        val started = shadowOf(from).nextStartedActivityForResult
        assertEquals(code, started.requestCode)
        assertEquals(started.intent, nextStarted())
        return started.intent
    }

    /**
     * Returns the camera's intent so its result can be routed back to MainActivity later.
     */
    private fun openCamera(): Pair<Intent, CameraActivity> {
        main.findViewById<View>(R.id.rl_camera).performClick()
        val started = startedFor(main, 1001)
        return started to launch(CameraActivity::class.java, started).get()
    }

    /** Hands the camera's result to MainActivity, as the host does. */
    private fun returnToMain(started: Intent, camera: Activity) =
        shadowOf(main).receiveResult(started, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)

    /**
     * Random pixels compress poorly, so the JPEG stays large enough for compression to shrink it.
     */
    private fun picture(file: File, w: Int, h: Int) = file.apply {
        parentFile!!.mkdirs()
        val bitmap = Bitmap.createBitmap(IntArray(w * h) { Random.nextInt() }, w, h, Bitmap.Config.ARGB_8888)
        outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
    }

    /**
     * Checks that the next screen is InvoiceActivity for the current folder and that the loading
     * dialog is closed.
     */
    private fun invoiceOpened(): Intent = nextStarted().also {
        assertEquals(InvoiceActivity::class.java.name, it.component!!.className)
        assertEquals(MainActivity.currentDir, it.getParcelableExtra<DirRepo>("dir"))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun photoBecomesInvoiceSavedInCurrentFolder() {
        start()
        val (started, camera) = openCamera()
        val flash = camera.findViewById<ImageView>(R.id.iv_flash)
        // Each tap toggles the flash icon: on, then off again.
        flash.performClick()
        assertEquals(R.drawable.ic_flash_on, shadowOf(flash.drawable).createdFromResId)
        flash.performClick()
        assertEquals(R.drawable.ic_flash_off, shadowOf(flash.drawable).createdFromResId)
        showScreen(camera, "ocr-camera")
        camera.findViewById<View>(R.id.view_take_photo).performClick()
        waitFor { camera.isFinishing }
        // The camera hands back the photo's path as the path extra.
        val photo = shadowOf(camera).resultIntent.getStringExtra("path")!!
        assertTrue(File(photo).length() > 0)

        returnToMain(started, camera)
        val next = invoiceOpened()
        val details = next.getParcelableExtra<InvoiceBean>("data")!!.response.data.identify_results[0].details
        assertEquals(File(photo).name, details.remark) // small enough for Luban to leave as it is
        val invoice = launch(InvoiceActivity::class.java, next).get()
        // A condition that never holds, with its failure swallowed, only lets time pass before the
        // screenshot.
        runCatching { waitFor(500) { false } }
        showScreen(invoice, "ocr-invoice")
        invoice.findViewById<View>(R.id.rl_save).performClick()
        // Idling 200 ms on each poll lets the delayed work after save run.
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); invoice.isFinishing }

        val dir = runBlocking { db.getDirs() }.single()
        val row = runBlocking { db.getInvoiceByDirId(dir.id) }.single()
        // The invoice is saved unchecked with the photo's path, and the folder's count and total
        // come from the recognized invoice.
        assertEquals(0, row.isCheck)
        assertTrue(row.json.contains("\"filePath\":\"$photo\""))
        assertEquals(1, dir.num)
        assertEquals(details.total!!.toFloat(), dir.total, 0.001f)
    }

    @Test
    fun albumPictureIsCompressedBeforeUpload() {
        start()
        // A 1600 by 1200 picture under DCIM for the album picker to list.
        val picked = picture(File(Environment.getExternalStorageDirectory(), "DCIM/receipt.jpg"), 1600, 1200)
        val (started, camera) = openCamera()
        camera.findViewById<View>(R.id.photoAlbum).performClick()
        // The album picker is started from the camera, not from MainActivity, with request code
        // 256.
        val pick = startedFor(camera, 256)
        val picker = launch(ImagePickActivity::class.java, pick).get()
        val list = picker.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        // Picks the first row, then routes the picker's result to the camera by hand.
        list.performItemClick(list.getChildAt(0), 0, 0)
        shadowOf(camera).receiveResult(pick, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // The camera returns the picked path unchanged.
        assertEquals(picked.path, shadowOf(camera).resultIntent.getStringExtra("path"))

        returnToMain(started, camera)
        val bean = invoiceOpened().getParcelableExtra<InvoiceBean>("data")!!
        val sent = File(bean.filePath)
        // What was sent is a smaller copy in Constants.DOWNLOAD rather than the picked file, and
        // its name is the remark.
        assertEquals(Constants.DOWNLOAD, sent.parent)
        assertTrue(sent.length() in 1 until picked.length())
        assertEquals(sent.name, bean.response.data.identify_results[0].details.remark)
    }

    @Test
    fun serviceDownFailedOrCancelledCaptureOpenNoInvoice() {
        start()
        // Takes a free port and releases it, so HTTPS requests through the proxy fail to connect.
        val closed = ServerSocket(0).use { it.localPort }
        System.setProperty("https.proxyPort", "$closed")
        try {
            val started = openCamera().first
            // Hands MainActivity an OK result with a small picture, skipping the camera screen.
            shadowOf(main).receiveResult(started, Activity.RESULT_OK, Intent().putExtra("path", picture(File(app.filesDir, "p.jpg"), 40, 30).path))
            // Once the loading dialog closes, no InvoiceActivity has been started.
            waitFor { ShadowDialog.getLatestDialog()?.isShowing == false }
            assertNull(shadowOf(app).nextStartedActivity)
        } finally {
            // Restored even if an assert fails, so the rest of the test reaches the server.
            System.setProperty("https.proxyPort", server.proxyPort().toString())
        }

        val (started, camera) = openCamera()
        // A plain file in place of the first media folder makes saving the photo fail, and the
        // camera stays open.
        val media = camera.externalMediaDirs.first()
        media.deleteRecursively()
        media.writeText("not a folder")
        camera.findViewById<View>(R.id.view_take_photo).performClick()
        waitFor { !ShadowDialog.getLatestDialog().isShowing }
        assertFalse(camera.isFinishing)
        // Closing the camera without a photo also opens nothing.
        camera.findViewById<View>(R.id.iv_close).performClick()
        returnToMain(started, camera)
        waitFor { true }
        assertNull(shadowOf(app).nextStartedActivity)
    }
}

/*
 * Checks that ImageActivity previews a file according to its kind. An image goes to a
 * SubsamplingScaleImageView, a zip is extracted into a folder and listed in a dialog, and a PDF
 * goes to a TbsReaderView. open copies a sample file into externalCacheDir, or takes a given file,
 * and launches ImageActivity with its path. showsImage draws the image view until it reports the
 * image loaded and then calls showScreen. Further tests cover a cut-off archive, an ImageDialog
 * kept across recreation and a zip entry that leaves its folder.
 */
package com.garrodex.invoice_web

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.garrodex.invoice_web.activity.ImageActivity
import com.garrodex.invoice_web.widget.ImageDialog
import com.tencent.smtt.sdk.TbsReaderView
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class PreviewTest : AppTestBase() {

    /**
     * copyTo without overwrite throws if the target exists, so each sample name can be opened only
     * once per test.
     */
    private fun open(name: String, file: File = File("stubs/standin/files/$name").copyTo(File(app.externalCacheDir, name))) =
        launch(ImageActivity::class.java, Intent(app, ImageActivity::class.java).putExtra("filePath", file.path)).get()

    /** Drawing starts the decoding. */
    private fun ImageActivity.showsImage(screen: String) {
        // The preview view is the first child of rl_root.
        val view = findViewById<RelativeLayout>(R.id.rl_root).getChildAt(0) as SubsamplingScaleImageView
        // A 1x1 canvas is enough; the view is polled until it reports the image loaded.
        waitFor { view.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))); view.isImageLoaded }
        showScreen(this, screen)
    }

    @Test
    fun previewShowsImageAndListsZipToPreviewTappedFile() {
        open("invoice.jpg").showsImage("preview-jpg")

        val zip = open("invoices.zip")
        val dialog = ShadowDialog.getLatestDialog()
        val list = dialog.findViewById<RecyclerView>(R.id.rv_file)
        // The dialog's list is measured and laid out by hand so that its rows exist as children.
        list.measure(0, 0)
        list.layout(0, 0, 320, 400)
        val rows = (0 until list.childCount).map { list.getChildAt(it) as TextView }
        // Sorted, so the order of the entries is not part of the check.
        assertEquals(listOf("readme.txt", "receipt.jpg"), rows.map { it.text.toString() }.sorted())
        rows.first { it.text == "receipt.jpg" }.performClick()
        // Tapping an entry closes the dialog, and the activity then shows that file.
        assertFalse(dialog.isShowing)
        zip.showsImage("preview-zip-receipt")

        val pdf = open("statement.pdf")
        // A PDF goes to TbsReaderView and the screen stays open.
        assertTrue(pdf.findViewById<RelativeLayout>(R.id.rl_root).getChildAt(0) is TbsReaderView)
        assertFalse(pdf.isFinishing)
    }

    @Test
    fun cutOffArchiveIsExtractedWhenOpenedWhole() {
        val whole = File("stubs/standin/files/invoices.zip").readBytes()
        // Only the first half of the archive is written, so opening it throws.
        val zip = File(app.externalCacheDir, "invoices.zip").apply { writeBytes(whole.copyOf(whole.size / 2)) }
        assertThrows(Exception::class.java) { open("", zip) }
        zip.writeBytes(whole)
        // With the whole file in place, the same path opens and extracts.
        open("", zip)
        // Entries are extracted into a folder named after the archive without .zip.
        assertEquals(listOf("readme.txt", "receipt.jpg"), File(app.externalCacheDir, "invoices").list()!!.sorted())
    }

    @Test
    fun imageDialogShowsItsFileAgainAfterRotation() {
        val jpg = File("stubs/standin/files/invoice.jpg")
        val screen = launch(ImageActivity::class.java, Intent(app, ImageActivity::class.java).putExtra("filePath", jpg.path))
        // Shown with the jpg under the tag image, so it can be found again after recreate.
        ImageDialog(jpg).show(screen.get().supportFragmentManager, "image")
        waitFor { true }
        screen.recreate()
        val dialog = screen.get().supportFragmentManager.findFragmentByTag("image") as ImageDialog
        // The restored dialog's view still has a drawable.
        assertNotNull((dialog.requireView() as ImageView).drawable)
    }

    @Test
    fun zipEntryThatLeavesItsFolderIsNotExtracted() {
        val zip = File(app.externalCacheDir, "evil.zip")
        // Two one-byte entries, one of whose names climbs out of the target folder.
        ZipOutputStream(zip.outputStream()).use { z -> listOf("../evil.txt", "ok.txt").forEach { z.putNextEntry(ZipEntry(it)); z.write(1) } }
        open("", zip)
        // Only ok.txt lands in evil, and nothing is written beside that folder.
        assertEquals(listOf("ok.txt"), File(app.externalCacheDir, "evil").list()!!.toList())
        assertFalse(File(app.externalCacheDir, "evil.txt").exists())
    }
}

/*
 * Drives the web view's file chooser through its WebChromeClient and records each answer the page
 * would get. askFile opens the chooser, choose taps one option in the newest dialog and returns
 * the intent started for a result, and receiveResult feeds that activity's outcome back into the
 * page. The first test passes the permission screen once, then checks that the camera, the file
 * picker and the gallery each hand the page one Uri. The second checks that every way of
 * cancelling hands it null.
 */
package com.garrodex.invoice_web

import android.Manifest.permission.*
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.webkit.ValueCallback
import com.dalsazo.lib.utils.PermissionUtils
import com.leon.lfilepickerlibrary.ui.LFilePickerActivity
import com.leon.lfilepickerlibrary.utils.Constant
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class UploadTest : WebTestBase() {

    /**
     * One entry per answer the page gets, in order; a null answer is kept as null because of the
     * ?. on toList.
     */
    private val got = mutableListOf<List<Uri>?>()

    private fun Main2Activity.askFile() {
        val web = findViewById<wendu.webviewjavascriptbridge.WVJBWebView>(R.id.webview)
        // Every answer, null included, is appended to got; the chooser parameters are passed as
        // null.
        shadowOf(web).webChromeClient.onShowFileChooser(web, ValueCallback { got += it?.toList() }, null)
    }

    /** Clicks a chooser option; gives the activity started for a result. */
    private fun Main2Activity.choose(option: Int): Intent {
        ShadowDialog.getLatestDialog().findViewById<View>(option).performClick()
        return shadowOf(this).nextStartedActivityForResult.intent
    }

    @Test
    fun chooserAsksPermissionsThenHandsPhotoFileOrImageToPage() {
        val page = loggedIn()
        page.askFile()
        // The first request goes through the permission screen, so that screen is launched with
        // the intent the page started.
        val ask = launch(PermissionUtils.PermissionActivity::class.java, nextStarted()).get()
        val perms = shadowOf(ask).lastRequestedPermission.requestedPermissions
        assertEquals(setOf(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE), perms.toSet())
        shadowOf(app).grantPermissions(*perms)
        // Granting in the shadow does not call back by itself, so the result is delivered by hand
        // with request code 1 and three grants before the chooser dialog is used.
        ask.onRequestPermissionsResult(1, perms, IntArray(3) { PERMISSION_GRANTED })

        val camera = page.choose(R.id.tv_photo)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        val photo = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.garrodex.invoice_web.provider", photo.authority)
        // The camera writes to a content Uri from the app's provider, under external Pictures with
        // an IMG_ name, not to a raw file path.
        assertTrue(photo.path!!.startsWith("/external/Pictures/IMG_"))
        shadowOf(page).receiveResult(camera, RESULT_OK, null)
        assertEquals(listOf(photo), got.last())

        page.askFile()
        val picker = page.choose(R.id.tv_file)
        assertEquals(LFilePickerActivity::class.java.name, picker.component!!.className)
        val doc = File(Environment.getExternalStorageDirectory(), "Download/bill.pdf").apply { parentFile!!.mkdirs(); writeText("%PDF") }
        shadowOf(page).receiveResult(picker, RESULT_OK, Intent().putStringArrayListExtra(Constant.RESULT_INFO, arrayListOf(doc.path)))
        assertEquals(listOf(Uri.parse("content://com.garrodex.invoice_web.provider/external/Download/bill.pdf")), got.last())

        page.askFile()
        val gallery = page.choose(R.id.tv_choose_img)
        // The gallery intent carries the image GET_CONTENT request inside EXTRA_INTENT.
        val pick = gallery.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_GET_CONTENT to "image/*", pick.action to pick.type)
        val image = Uri.parse("content://media/external/images/media/7")
        shadowOf(page).receiveResult(gallery, RESULT_OK, Intent().setData(image))
        // A gallery Uri is passed through unchanged.
        assertEquals(listOf(image), got.last())
    }

    @Test
    fun cancellingHandsNullToPage() {
        // Permissions are granted up front, so the test goes straight to the chooser dialog.
        shadowOf(app).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        val page = loggedIn()
        for (option in listOf(R.id.tv_photo, R.id.tv_file, R.id.tv_choose_img)) {
            page.askFile()
            shadowOf(page).receiveResult(page.choose(option), RESULT_CANCELED, null)
        }
        page.askFile()
        // Dismissing the dialog without picking anything is the fourth case.
        ShadowDialog.getLatestDialog().cancel()
        waitFor { true }
        // Four nulls, in order, one for each cancel; a non-null entry would mean a cancelled
        // choice reached the page as a file.
        assertEquals(listOf<List<Uri>?>(null, null, null, null), got)
    }
}

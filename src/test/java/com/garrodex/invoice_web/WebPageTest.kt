/*
 * Exercises the logged-in web screen through its web view and JavaScript bridge. The first test
 * covers the URL loaded, the back key and both ways out to login: a TimeOut URL and the logout
 * call. The other two send fileDownload calls to the test server and check the loading dialog, the
 * cached copy opened in ImageActivity, and the names and misses that are refused.
 */
package com.garrodex.invoice_web

import android.net.Uri
import android.view.KeyEvent
import android.webkit.WebResourceRequest
import com.dalsazo.lib.utils.SPUtils
import com.dalsazo.lib.widget.dialog.LoadingDialog
import com.garrodex.invoice_web.activity.ImageActivity
import com.garrodex.invoice_web.ui.login.LoginActivity
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.lang.reflect.Proxy

class WebPageTest : WebTestBase() {

    private val Main2Activity.web get() = findViewById<wendu.webviewjavascriptbridge.WVJBWebView>(R.id.webview)

    private fun Main2Activity.download(name: String, url: String = name) {
        // Sends JSON with a URL on the test server and the name to save as; url defaults to name,
        // so the two differ only when a test passes both.
        web.bridge.call("fileDownload", """{"url":"${server.host()}files/$url","fileName":"$name"}""")
        waitFor { true }
    }

    @Test
    fun pageLoadsStoredUrlGoesBackAndLogsOut() {
        val page = loggedIn()
        val token = SPUtils.getInstance().getString("token")
        // The page opens home.html on the test server with the saved token and the company name as
        // query parameters.
        assertEquals(server.host() + "home.html?token=$token&company=示例科技有限公司", shadowOf(page.web).lastLoadedUrl)

        shadowOf(page.web).setCanGoBack(true)
        // With history to go back to, Back steps the web view back once and leaves the activity
        // open.
        page.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(1, shadowOf(page.web).goBackInvocations)
        assertFalse(page.isFinishing)

        val timeOut = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, _, _ -> Uri.parse("sdiyun://TimeOut") }
        shadowOf(page.web).webViewClient.shouldOverrideUrlLoading(page.web, timeOut as WebResourceRequest)
        assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)
        assertTrue(page.isFinishing)

        // A fresh page, launched with no intent, for the logout bridge call.
        val page2 = launch(Main2Activity::class.java).get()
        page2.web.bridge.call("logout", "{}")
        assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)
        assertTrue(page2.isFinishing)
    }

    @Test
    fun pageDownloadsFileUnderLoadingDialogThenOpensItAtOnce() {
        val page = loggedIn()
        page.download("invoice.jpg")
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading is LoadingDialog && loading.isShowing)
        val file = File(page.externalCacheDir, "invoice.jpg")
        // The download is saved in the external cache under its given name and opened in
        // ImageActivity by that path.
        assertEquals(ImageActivity::class.java.name to file.path, nextStarted().let { it.component!!.className to it.getStringExtra("filePath") })
        assertArrayEquals(File("stubs/standin/files/invoice.jpg").readBytes(), file.readBytes())
        assertFalse(loading.isShowing)

        // Downloading the same name again opens the cached file without a second dialog, so only
        // one dialog has ever been shown.
        page.download("invoice.jpg")
        assertEquals(file.path, shadowOf(app).nextStartedActivity.getStringExtra("filePath"))
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun pageDownloadRefusesRarNamesOutsideCacheAndMissingFiles() {
        val page = loggedIn()
        page.download("archive.rar")
        assertEquals("暂时不支持的文件格式，请到pc端查看", ShadowToast.getTextOfLatestToast())
        page.download("../escape.jpg", "invoice.jpg")
        // Neither the .rar name nor the name climbing out of the cache with ../ shows the loading
        // dialog, although the second one's URL exists.
        assertNull(ShadowDialog.getLatestDialog())

        page.download("gone.jpg")
        // For a file the server lacks, the dialog closes, nothing is opened and no partial file is
        // left in the cache.
        waitFor { !ShadowDialog.getLatestDialog().isShowing }
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(listOf<String>(), page.externalCacheDir!!.list()!!.toList())
    }
}

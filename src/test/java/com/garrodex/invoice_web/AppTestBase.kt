package com.garrodex.invoice_web

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import com.dalsazo.lib.utils.SPUtils
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.GraphicsMode
import standin.StandInServer
import java.io.File
import java.io.FileOutputStream

/** Starts the stand-in server once and points the app's host setting and the JVM's https proxy at it, trusting its certificate. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends; with Conscrypt first, the JDK's server side fails
abstract class AppTestBase {

    companion object {
        lateinit var server: StandInServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = StandInServer.start(0)
            System.setProperty("https.proxyHost", "127.0.0.1")
            System.setProperty("https.proxyPort", server.proxyPort().toString())
            System.setProperty("javax.net.ssl.trustStore", "stubs/standin/standin.p12")
            System.setProperty("javax.net.ssl.trustStorePassword", "standin")
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = server.stop()
    }

    @Before
    fun pointHostAtServer() {
        // FileProvider keeps the paths of the first app it served; each test has a new app.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        SPUtils.getInstance().put(Constants.HOST, server.host())
    }

    val app: android.app.Application get() = RuntimeEnvironment.getApplication()

    /** Stores what logging in as demo_user stores; the OCR upload sends that name and password. */
    fun logIn() = SPUtils.getInstance().run { put("token", "t"); put("userName", "demo_user"); put("pwd", "demo1234") }

    /** Runs the main looper until the condition holds, letting background work finish meanwhile. */
    fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            Thread.sleep(20)
        }
    }

    /** The next activity the app started, waited for. */
    fun nextStarted(): Intent {
        var intent: Intent? = null
        waitFor { intent = shadowOf(app).nextStartedActivity; intent != null }
        return intent!!
    }

    /** Prints the activity and its visible texts, and saves what it shows as target/screens/<name>.png. */
    fun showScreen(activity: Activity, name: String) {
        val root = activity.window.decorView
        val texts = mutableListOf<String>()
        fun collect(view: View) {
            if (!view.isShown) return
            if (view is TextView && view.text.isNotBlank()) texts += view.text.toString()
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(root)
        println("screen $name: ${activity.javaClass.simpleName} ${texts.joinToString(" | ")}")
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screens").mkdirs()
        FileOutputStream("target/screens/$name.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(app, cls)): ActivityController<T> =
        Robolectric.buildActivity(cls, intent).setup()
}

package com.garrodex.invoice_web

import android.app.Activity
import com.garrodex.invoice_web.ui.main.MainActivity
import org.junit.Test

/**
 * The README's start: runs the app under Robolectric from a launcher activity (WelcomeActivity,
 * or MainActivity with -Dlauncher=main) and follows each activity it starts, showing each screen.
 */
class AppRun : AppTestBase() {

    @Test
    fun start() {
        val launcher = if (System.getProperty("launcher") == "main") MainActivity::class.java else WelcomeActivity::class.java
        var activity: Activity = launch(launcher).get()
        var count = 1
        while (true) {
            waitFor(500) { true }
            showScreen(activity, "%02d-%s".format(count++, activity.javaClass.simpleName))
            val next = try { nextStarted() } catch (e: IllegalStateException) { break }
            activity = launch(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).get()
        }
    }
}

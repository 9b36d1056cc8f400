/*
 * Walks the app's startup path: the welcome screen starts the web screen and then finishes.
 * Launched with that same intent and with nothing stored, the web screen starts login and finishes
 * itself.
 */
package com.garrodex.invoice_web

import com.garrodex.invoice_web.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SplashTest : AppTestBase() {

    @Test
    fun splashOpensWebScreenWhichAsksForLoginWithNothingStored() {
        val splash = launch(WelcomeActivity::class.java).get()
        val next = nextStarted()
        assertEquals(Main2Activity::class.java.name, next.component!!.className)
        waitFor { splash.isFinishing }

        val web = launch(Main2Activity::class.java, next).get()
        assertEquals(LoginActivity::class.java.name, shadowOf(web).nextStartedActivity.component!!.className)
        assertTrue(web.isFinishing)
    }
}

/*
 * WebTestBase types a password into LoginActivity and taps login. loggedIn uses the password
 * demo1234, asserts that the login screen finishes and launches the Main2Activity it started. The
 * tests check that a good login stores a 32-character token, the company and the home page in
 * SPUtils. They also check that an empty password, a wrong one and an unreachable host each leave
 * the login screen open with no token stored.
 */
package com.garrodex.invoice_web

import android.view.View
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import com.dalsazo.lib.utils.SPUtils
import com.garrodex.invoice_web.http.Errors
import com.garrodex.invoice_web.ui.login.LoginActivity
import com.garrodex.invoice_web.ui.login.LoginViewModel
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Logs in through the login screen. */
abstract class WebTestBase : AppTestBase() {
    /**
     * Only the password field is filled; apply returns the activity so the caller can inspect it.
     */
    fun login(pwd: String) = launch(LoginActivity::class.java).get().apply {
        findViewById<EditText>(R.id.et_pwd).setText(pwd)
        findViewById<View>(R.id.tv_login).performClick()
    }

    fun loggedIn(): Main2Activity {
        val login = login("demo1234")
        val next = nextStarted()
        assertTrue(login.isFinishing)
        return launch(Main2Activity::class.java, next).get()
    }
}

class LoginTest : WebTestBase() {

    @Test
    fun goodLoginStoresTokenAndOpensWebScreen() {
        val login = login("demo1234")
        showScreen(login, "login")
        assertEquals(Main2Activity::class.java.name, nextStarted().component!!.className)
        assertTrue(login.isFinishing)
        val sp = SPUtils.getInstance()
        assertEquals(32, sp.getString("token").length)
        assertEquals("示例科技有限公司", sp.getString("company"))
        assertEquals("home.html", sp.getString("home_url"))
    }

    @Test
    fun emptyFieldWrongPasswordAndNoServerStayOnLoginScreen() {
        val login = login("")
        val state = ViewModelProvider(login)[LoginViewModel::class.java].stateLiveData
        waitFor { state.value != null }
        // An empty password ends in EmptyResultsError rather than a server answer.
        assertEquals(Errors.EmptyResultsError, state.value!!.throwable)

        val button = login.findViewById<View>(R.id.tv_login)
        login.findViewById<EditText>(R.id.et_pwd).setText("wrong")
        button.performClick()
        waitFor { state.value?.data != null }
        // A wrong password still gets an answer from the server, with success 0 rather than an
        // error.
        assertEquals(0, state.value!!.data!!.success)

        // Points the host at port 1 on the local machine, where the connection is expected to be
        // refused.
        SPUtils.getInstance().put(Constants.HOST, "http://127.0.0.1:1/web/")
        button.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast())
        assertTrue(state.value!!.throwable is Errors.NetworkError)

        // None of the three attempts finished the screen, started another one or stored a token.
        assertFalse(login.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals("", SPUtils.getInstance().getString("token"))
    }
}

/*
 * Shows the welcome layout for three seconds, then opens Main2Activity and finishes itself so it
 * leaves the back stack.
 */
package com.garrodex.invoice_web

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import kotlin.concurrent.thread

class WelcomeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        thread {
            // Sleeping on a worker thread keeps the UI thread free to draw the layout meanwhile.
            Thread.sleep(3000)
            startActivity(Intent(this, Main2Activity::class.java))
            finish()
        }
    }
}

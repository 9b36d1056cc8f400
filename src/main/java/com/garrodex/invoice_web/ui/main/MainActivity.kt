/*
 * Main screen. If login is needed it opens LoginActivity, otherwise it asks MainViewModel for the
 * default directory, whose emissions fill the companion fields. The camera button asks for
 * permissions and opens CameraActivity for a result. The returned image path is compressed with
 * Luban, and the compressed file goes to mViewModel.upload. The uploadStatus states then drive the
 * loading dialog and open InvoiceActivity with the invoice and currentDir. Dependencies come from
 * a Kodein container that extends the parent and adds mainKodeinModule.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.garrodex.invoice_web.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import androidx.navigation.NavController
import androidx.navigation.Navigation

import com.garrodex.invoice_web.R
import com.garrodex.invoice_web.base.BaseActivity
import com.garrodex.invoice_web.base.MyApplication
import com.garrodex.invoice_web.entity.DirRepo
import com.garrodex.invoice_web.entity.InvoiceBean
import com.garrodex.invoice_web.ui.CameraActivity
import com.garrodex.invoice_web.ui.invoice.InvoiceActivity
import com.garrodex.invoice_web.ui.login.LoginActivity
import com.garrodex.invoice_web.ui.login.RespState
import com.dalsazo.lib.constants.Constants
import com.dalsazo.lib.utils.PermissionUtils
import com.qingmei2.architecture.core.ext.observe

import java.io.File
import java.util.Locale

import kotlinx.android.synthetic.main.activity_main2.*

import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.generic.instance

import timber.log.Timber

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class MainActivity : BaseActivity(R.layout.activity_main2), KodeinAware {

    /**
     * The container is built lazily on first access, so it exists by the time mViewModel is
     * resolved from it.
     */
    override val di: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(mainKodeinModule)
    }

    private val mViewModel: MainViewModel by instance()

    override fun onSupportNavigateUp(): Boolean {
        return Navigation.findNavController(this, R.id.navHostFragment).navigateUp()
    }

    /**
     * Assigned at the start of onCreate, and reading it earlier throws. onSupportNavigateUp does
     * not use it; it looks up the controller of navHostFragment instead.
     */
    lateinit var navController: NavController

    /**
     * Process-wide values, both set from every defaultDir emission. currentDir is passed to
     * InvoiceActivity and stays null until defaultDir has emitted.
     */
    companion object {
        var defaultDir: DirRepo? = null
        var currentDir: DirRepo? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        navController = NavController(this)
        // When login is needed, LoginActivity is started but this activity still finishes its
        // setup. getDefaultDir is skipped, so currentDir stays null until defaultDir emits.
        if (mViewModel.needLogin()) {
            startActivity(Intent(this, LoginActivity::class.java))
        } else {
            mViewModel.getDefaultDir()
        }
        initTab()
        rl_camera.setOnClickListener {
            PermissionUtils.permission(
                "android.permission-group.CAMERA",
                "android.permission-group.STORAGE"
            ).callback(object : PermissionUtils.SimpleCallback {
                override fun onGranted() {
                    val intent = Intent(this@MainActivity, CameraActivity::class.java)
                    // The fromCamera request code is what lets onActivityResult recognise this
                    // result.
                    startActivityForResult(intent, fromCamera)
                }

                // A denial does nothing, so the button simply has no effect.
                override fun onDenied() {
                }
            }).request()
        }
        observe(mViewModel.uploadStatus, ::uploadState)
        observe(mViewModel.defaultDir) {
            currentDir = it
            defaultDir = it
        }
    }

    /**
     * The loading dialog follows isLoading. A state carrying data opens InvoiceActivity, while a
     * state with only a throwable just dismisses the dialog.
     */
    private fun uploadState(it: RespState<InvoiceBean>) {
        if (it.isLoading) {
            showLoading()
        } else {
            dismissLoading()
        }
        it.data?.apply {
            val intent = Intent(this@MainActivity, InvoiceActivity::class.java)
            intent.putExtra("data", this)
            // This is null if defaultDir has not emitted yet.
            intent.putExtra("dir", currentDir)
            startActivity(intent)
        }
    }

    /**
     * Each of the four rows selects its own icon and clears the other three, so exactly one icon
     * is selected after any tap.
     */
    private fun initTab() {
        ll_main_1.setOnClickListener {
            iv_main_1.setSelected(true)
            iv_main_2.setSelected(false)
            iv_main_3.setSelected(false)
            iv_main_4.setSelected(false)
        }
        ll_main_2.setOnClickListener {
            iv_main_1.setSelected(false)
            iv_main_2.setSelected(true)
            iv_main_3.setSelected(false)
            iv_main_4.setSelected(false)
        }
        ll_main_3.setOnClickListener {
            iv_main_1.setSelected(false)
            iv_main_2.setSelected(false)
            iv_main_3.setSelected(true)
            iv_main_4.setSelected(false)
        }
        ll_main_4.setOnClickListener {
            iv_main_1.setSelected(false)
            iv_main_2.setSelected(false)
            iv_main_3.setSelected(false)
            iv_main_4.setSelected(true)
        }
    }

    val fromCamera = 1001

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled capture, another request code or a missing intent is ignored.
        if (resultCode == Activity.RESULT_OK
            && requestCode == fromCamera
            && data != null
        ) {
            // A missing "path" extra gives null, and nothing further happens.
            val path: String? = data.getStringExtra("path")
            path?.apply {
                // The output goes to Constants.DOWNLOAD. The filter keeps empty paths and .gif
                // files out of compression, and the check is case-insensitive: "IMG.GIF"
                // lowercases to "img.gif" and is rejected.
                Luban.with(MyApplication.INSTANCE)
                    .load(this)
                    .ignoreBy(100)
                    .setTargetDir(Constants.DOWNLOAD)
                    .filter { path ->
                        !(TextUtils.isEmpty(path) || path.toLowerCase(Locale.ROOT).endsWith(".gif"))
                    }
                    .setCompressListener(object : OnCompressListener {
                        override fun onStart() {
                        }

                        override fun onSuccess(file: File) {
                            // The upload result comes back through uploadStatus to uploadState.
                            mViewModel.upload(file.absolutePath)
                        }

                        override fun onError(e: Throwable) {
                            // A compression failure is only logged at debug level, with no upload
                            // and no message to the user.
                            Timber.d(e.message)
                        }

                    }).launch()

            }
        }
    }
}

/*
 * Shared base for screens. onCreate sets pan-style soft input, builds a non-cancelable
 * LoadingDialog, and registers with EventBus only when regEvent() returns true. onDestroy undoes
 * that registration. Subclasses reach bindings through parentKodein, which resolves to the closest
 * Kodein container.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.garrodex.invoice_web.base

import android.os.Bundle
import android.view.WindowManager
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import com.dalsazo.lib.event.Event
import com.dalsazo.lib.utils.EventBusUtils
import com.dalsazo.lib.widget.dialog.LoadingDialog
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein

abstract class BaseActivity(
    @LayoutRes
    contentLayoutId: Int
) : AppCompatActivity(contentLayoutId), KodeinAware {

    protected val parentKodein: Kodein by closestKodein()

    /**
     * This is lateinit and assigned in onCreate, so calling showLoading or dismissLoading before
     * onCreate throws UninitializedPropertyAccessException.
     */
    protected lateinit var mLoadingDialog: LoadingDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        mLoadingDialog = LoadingDialog(this)
        mLoadingDialog.setCancelable(false)
        // regEvent() is read again in onDestroy, so it must return the same value both times or
        // registration and unregistration fall out of step.
        if (regEvent()) EventBusUtils.register(this)
    }

    open fun showLoading() {
        // The isShowing check makes repeated calls harmless instead of showing the dialog twice.
        if (!mLoadingDialog.isShowing)
            mLoadingDialog.show()
    }

    open fun dismissLoading() {
        if (mLoadingDialog.isShowing)
            mLoadingDialog.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (regEvent()) EventBusUtils.unregister(this)
    }

    /**
     * 是否注册eventbus
     * 默认不注册
     * 如需注册需要在子类中复写该方法返回值为true
     */
    protected open fun regEvent() = false

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEventBus(event: Event<*>) {
    }
}

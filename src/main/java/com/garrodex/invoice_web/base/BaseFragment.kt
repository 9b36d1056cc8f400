/*
 * Shared base for fragments. onViewCreated runs initView first, then builds a non-cancelable
 * LoadingDialog on the host activity and registers with EventBus when regEvent() is true.
 * onDestroy unregisters under the same condition. Bindings come from the nearest Kodein through
 * parentKodein.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.garrodex.invoice_web.base

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.dalsazo.lib.event.Event
import com.dalsazo.lib.utils.EventBusUtils
import com.dalsazo.lib.widget.dialog.LoadingDialog
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.closestKodein

abstract class BaseFragment(@LayoutRes contentLayoutId: Int) : Fragment(contentLayoutId),
    KodeinAware {

    protected val parentKodein: Kodein by closestKodein()

    protected lateinit var mLoadingDialog: LoadingDialog

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs before mLoadingDialog is assigned, so calling showLoading or
        // dismissLoading inside initView throws UninitializedPropertyAccessException.
        initView(view)
        mLoadingDialog = LoadingDialog(activity)
        mLoadingDialog.setCancelable(false)
        if (regEvent()) EventBusUtils.register(this)
    }

    abstract fun initView(view: View)

    open fun showLoading() {
        // Showing only when the dialog is not already visible keeps repeated calls from stacking.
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

    /**
     * This gives registered fragments a subscriber method that EventBus delivers on the main
     * thread. It stays empty until a subclass overrides it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEventBus(event: Event<*>?) {
    }
}

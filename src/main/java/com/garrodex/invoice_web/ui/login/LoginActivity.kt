/*
 * Shows the login form, sends the entered name and password to the view model when the login
 * button is tapped, and observes its state. When a state carries data with success equal to 1,
 * every open activity is finished and Main2Activity is started.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.garrodex.invoice_web.ui.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.garrodex.invoice_web.Main2Activity
import com.garrodex.invoice_web.R
import com.garrodex.invoice_web.base.BaseActivity
import com.garrodex.invoice_web.entity.UserToken
import com.dalsazo.lib.utils.ActivityUtils
import com.qingmei2.architecture.core.ext.observe
import kotlinx.android.synthetic.main.activity_login.*
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.generic.instance

class LoginActivity : BaseActivity(R.layout.activity_login), KodeinAware {

    /**
     * Built lazily on first lookup, this container inherits every parent binding and adds the
     * login module, which is where LoginViewModel is bound.
     */
    override val di: Kodein = Kodein.lazy(false) {
        extend(parentKodein)
        import(loginKodeinModule)
    }

    /**
     * Resolved on first read, which is the observe call in onCreate.
     */
    private val mViewModel by instance<LoginViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        et_phone.setText("demo_user")
        et_pwd.setText("YOUR_PASSWORD")

        tv_login.setOnClickListener {
            mViewModel.login(et_phone.text.toString(), et_pwd.text.toString())

        }

        observe(mViewModel.stateLiveData, ::onNewState)
    }

    private fun onNewState(state: RespState<UserToken>) {
        // Null data or any other success value is ignored, so the user stays on this screen.
        if (state.data?.success == 1) {
            ActivityUtils.finishAllActivities()
            startActivity(Intent(this, Main2Activity::class.java))

        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, LoginActivity::class.java))
        }
    }
}

@file:Suppress("DEPRECATION_ERROR")

package com.garrodex.invoice_web.ui.home

import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.navigation.Navigation
import com.garrodex.invoice_web.R
import com.garrodex.invoice_web.base.BaseFragment
import com.garrodex.invoice_web.entity.DirRepo
import com.garrodex.invoice_web.util.event.UPDATE_TABLE_DIR
import com.dalsazo.lib.event.Event
import com.dalsazo.lib.utils.EventBusUtils
import com.qingmei2.architecture.core.ext.observe
import com.qingmei2.architecture.core.ext.toast
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

/**
 * Screen that creates a folder or, when a DirRepo arrives under "data", renames that folder.
 */
class AddDirFragment : BaseFragment(R.layout.fragment_add_dir) {
    override val di: Kodein =
        Kodein.lazy {
            extend(parentKodein)
            import(homeKodeinModule)
        }

    val mViewModel: HomeViewModel by instance()

    override fun initView(view: View) {
        val data = arguments?.getParcelable<DirRepo>("data")
        // Prefill with the current name, so saving without edits keeps it.
        data?.run { requireView().findViewById<EditText>(R.id.et_dir_name).setText(data.dir) }
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            Navigation.findNavController(view).popBackStack()
        }
        // A true result means the name is free and the folder is saved; false shows that the name
        // already exists. Observed once here, not on each tap: a tap's observer would get the
        // previous answer at once and keep the name of its own tap.
        observe(mViewModel.isNameFree) {
            val dirName = requireView().findViewById<EditText>(R.id.et_dir_name).text.toString()
            val save = requireView().findViewById<TextView>(R.id.tv_save)
            // Once a free name is being saved, the answer to a second quick tap saves nothing more.
            if (!save.isEnabled) return@observe
            if (it) {
                save.isEnabled = false
                mViewModel.saveDir(dirName)
                // UPDATE_TABLE_DIR and the pop happen 500 ms after saveDir is called, not at once.
                Handler().postDelayed({
                    // UPDATE_TABLE_DIR makes listening screens reload their data
                    EventBusUtils.sendEvent(Event<Any>(UPDATE_TABLE_DIR))
                    Navigation.findNavController(view).popBackStack()
                }, 500)
            } else {
                Toast.makeText(
                    activity!!,
                    "名称已存在",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        requireView().findViewById<TextView>(R.id.tv_save).setOnClickListener {
            val dirName = requireView().findViewById<EditText>(R.id.et_dir_name).text.toString()
            // Only an empty name is rejected; a name of spaces passes this check.
            if (TextUtils.isEmpty(dirName)) {
                activity?.toast("请输入发票夹名称")
                return@setOnClickListener
            }

            // No folder passed in: create one once the name is known to be unused
            if (data == null) {
                mViewModel.getSameName(dirName)

            } else {
                // Existing folder: rename it, once
                it.isEnabled = false
                data.dir = dirName
                mViewModel.updateDirName(data)
                // Same 500 ms delay as creation before listeners reload and the screen closes.
                Handler().postDelayed({
                    EventBusUtils.sendEvent(Event<Any>(UPDATE_TABLE_DIR))
                    Navigation.findNavController(view).popBackStack()
                }, 500)
            }

        }
    }
}

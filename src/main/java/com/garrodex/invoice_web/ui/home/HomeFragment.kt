/*
 * Shows the home screen's directory list and routes taps to the add, detail and check screens.
 * initView wires the buttons, asks the view model for directories, and observes two of its
 * streams. Each dirRepoList state goes to newState, which builds a fresh adapter and requests
 * every invoice for the returned directories. The allInvoice result then fills that adapter. An
 * UPDATE_TABLE_DIR event repeats the directory load.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.garrodex.invoice_web.ui.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.PopupMenu
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import com.garrodex.invoice_web.R
import com.garrodex.invoice_web.base.BaseFragment
import com.garrodex.invoice_web.entity.DirRepo
import com.garrodex.invoice_web.ui.home.check.CheckActivity
import com.garrodex.invoice_web.ui.login.RespState
import com.garrodex.invoice_web.util.event.UPDATE_TABLE_DIR
import com.dalsazo.lib.event.Event
import com.dalsazo.lib.widget.RvItemDecoration
import com.qingmei2.architecture.core.ext.observe
import kotlinx.android.synthetic.main.fragment_main.*
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class HomeFragment : BaseFragment(R.layout.fragment_main) {


    /**
     * Built lazily: the parent container's bindings plus homeKodeinModule, so mViewModel resolves
     * on first access.
     */
    override val di: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(homeKodeinModule)
    }

    private val mViewModel: HomeViewModel by instance()
    /**
     * Assigned only in newState, so allInvoice results need an earlier directory state to have
     * arrived.
     */
    private lateinit var dirAdapter: DirAdapter

    override fun onEventBus(event: Event<*>?) {
        super.onEventBus(event)
        // The event must be non-null. Action UPDATE_TABLE_DIR reloads the directory list.
        when (event!!.action) {
            UPDATE_TABLE_DIR -> {
                updateDir()
            }
        }
    }

    override fun initView(view: View) {
        tv_add_dir.setOnClickListener {
            Navigation.findNavController(view)
                .navigate(R.id.action_navigation_main_to_navigation_add_dir)
        }
        updateDir()
        tv_check_invoice.setOnClickListener {
            startActivity(Intent(activity, CheckActivity::class.java))
        }

        // Directory states arrive here first; the allInvoice observer below writes into the
        // adapter that newState created.
        observe(mViewModel.dirRepoList, ::newState)
        observe(mViewModel.allInvoice) {
            dirAdapter.setList(it)
        }

    }

    private fun updateDir() {
        mViewModel.getDir()
    }


    /**
     * Each state replaces the layout manager, adapter and listeners, so the previous list stays
     * empty until allInvoice fills it again.
     */
    private fun newState(state: RespState<List<DirRepo>>) {
        rv_dir.layoutManager = LinearLayoutManager(activity)
        dirAdapter = DirAdapter()
        rv_dir.adapter = dirAdapter
        // Each state builds the list anew, but the spacing is added once.
        if (rv_dir.itemDecorationCount == 0) rv_dir.addItemDecoration(RvItemDecoration())
        // A state with null data skips the invoice load and leaves the new adapter empty.
        state.data?.let {
            mViewModel.getAllInvoice(it)
        }
        dirAdapter.setOnItemLongClickListener { _, view, position ->
            // The first directory has no popup menu.
            if (position == 0) return@setOnItemLongClickListener false
            // The popup is built only while the fragment has an activity; otherwise the long click
            // shows nothing.
            val popup = activity?.let { PopupMenu(it, view) }
            if (popup != null) {
                popup.menuInflater.inflate(R.menu.menu_home, popup.menu)
                popup.setOnMenuItemClickListener {
                    when (it.itemId) {
                        R.id.renameItem -> {
                            val bundle = Bundle()
                            // Opens the same destination as the add button, here with the selected
                            // directory under the key "data".
                            bundle.putParcelable("data", dirAdapter.data[position])
                            Navigation.findNavController(view)
                                .navigate(R.id.action_navigation_main_to_navigation_add_dir, bundle)
                        }
                        R.id.removeItem -> {
                            mViewModel.deleteDir(dirAdapter.data[position])
                            // The row is also dropped from the adapter at once, so the list
                            // changes without waiting for a reload.
                            dirAdapter.remove(position)
                        }
                    }
                    false
                }
                popup.show()
            }
            false
        }
        dirAdapter.setOnItemClickListener { _, view, position ->
            val bundle = Bundle()
            bundle.putParcelable("data", dirAdapter.data[position])
            Navigation.findNavController(view)
                .navigate(R.id.action_navigation_main_to_navigation_detail, bundle)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun regEvent(): Boolean {
        return true
    }
}

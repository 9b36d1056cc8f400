/*
 * Builds a two-tab screen that joins a tab strip to a ViewPager showing unchecked and checked
 * invoices. onCreate sets the title and back button and wires the choose button to broadcast a
 * selection-mode flag. It then calls initTab to build the tabs. Titles and pages share index
 * order: position 0 pairs "待查验" with UncheckFragment, and position 1 pairs "已查验" with
 * CheckedFragment. The choose button is hidden while the second page is selected and shown again
 * on the first.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.garrodex.invoice_web.ui.home.check

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.garrodex.invoice_web.R
import com.garrodex.invoice_web.base.BaseActivity
import com.garrodex.invoice_web.entity.DirRepo
import com.garrodex.invoice_web.util.event.UPDATE_CHECK
import com.dalsazo.lib.adapter.TabAdapter
import com.dalsazo.lib.event.Event
import com.dalsazo.lib.utils.ConvertUtils
import com.dalsazo.lib.utils.EventBusUtils

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

import android.graphics.Color

import kotlinx.android.synthetic.main.activity_check.*

import org.kodein.di.Kodein

class CheckActivity : BaseActivity(R.layout.activity_check) {
    /**
     * getCount reads this array's size, so each title needs a fragment at the same index in the
     * fragments array.
     */
    val textArr = arrayOf("待查验", "已查验")
    private lateinit var commonNavigator: CommonNavigator
    private lateinit var commonNavigatorAdapter: CommonNavigatorAdapter
    private var dir: DirRepo? = null
    /**
     * Starts false on each activity instance and lives only here; receivers learn it only through
     * the UPDATE_CHECK event.
     */
    private var isChoose = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        tv_title.text = "发票查验"
        iv_back.setOnClickListener {
            finish()
        }
        tv_choose.setOnClickListener {
            // The flag is flipped here, and the new value is sent with UPDATE_CHECK.
            // Receivers get the state itself, not a toggle request.
            isChoose = !isChoose
            EventBusUtils.sendEvent(Event(UPDATE_CHECK,isChoose))
        }
        initTab()
    }

    private fun initTab() {
        commonNavigator = CommonNavigator(this)
        // Adjust mode spreads the titles across the full strip width instead of sizing each one to
        // its text.
        commonNavigator.isAdjustMode = true
        commonNavigatorAdapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return  textArr.size
            }

            override fun getTitleView(
                context: Context,
                index: Int
            ): IPagerTitleView {
                val pagerTitleView = ColorTransitionPagerTitleView(context)
                pagerTitleView.textSize = 15f
                pagerTitleView.normalColor = Color.parseColor("#9E9E9E")
                pagerTitleView.selectedColor = Color.parseColor("#141E2A")
                pagerTitleView.text = textArr[index]
                pagerTitleView.setOnClickListener { // 回调index变量
                    // The captured index is this title's position, so a tap selects the matching
                    // pager page.
                    view_pager.currentItem = index
                }
                return pagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val linePagerIndicator =
                    LinePagerIndicator(context)
                // dp2px turns dp values into pixels for the screen density. With MODE_EXACTLY, the
                // line is drawn at the fixed 30dp width whatever the title's width.
                linePagerIndicator.roundRadius = ConvertUtils.dp2px(2f)
                linePagerIndicator.setColors(Color.parseColor("#009CF2"))
                linePagerIndicator.lineHeight = ConvertUtils.dp2px(3f)
                linePagerIndicator.lineWidth = ConvertUtils.dp2px(30f)
                linePagerIndicator.mode = LinePagerIndicator.MODE_EXACTLY
                return linePagerIndicator
            }
        }
        val fragments = arrayOf<Fragment>(
            UncheckFragment(),
            CheckedFragment()
        )

        view_pager.adapter = TabAdapter(
            supportFragmentManager, fragments
        )
        // The navigator gets its adapter before it is attached to tab_indicator.
        // ViewPagerHelper.bind then passes pager scrolls and selections to the indicator, so the
        // underline follows swipes.
        commonNavigator.adapter = commonNavigatorAdapter
        tab_indicator.navigator = commonNavigator
        ViewPagerHelper.bind(
            tab_indicator,
            view_pager
        )
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // ViewPager does not call onPageSelected for the starting page, so until the first
            // swipe the button's visibility comes from the layout.
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    tv_choose.visibility = View.VISIBLE
                }else{
                    tv_choose.visibility = View.GONE
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    /**
     * Lazily builds a container that only inherits the parent bindings and adds none of its own.
     */
    override val di: Kodein = Kodein.lazy {
        extend(parentKodein)
    }
}

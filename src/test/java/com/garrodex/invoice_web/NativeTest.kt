/*
 * Exercises MainActivity's native screens against the app's Room-backed InvoiceLocalDataSource:
 * the folder list, adding and renaming folders, the folder detail list and InvoiceActivity.
 * Helpers seed folders and invoice JSON rows straight into the data source, read the screens back
 * as rows of texts joined by "|", and drive long-press popup menus. main sets the token on
 * UserInfoRepository before each launch and keeps every controller in mains, so that destroy tears
 * them down after each test. MainActivity.currentDir and defaultDir are static, so tests set or
 * wait on them explicitly. The last test writes a version-1 SQLite file by hand and reads it back
 * through Room.
 */
package com.garrodex.invoice_web

import android.app.DatePickerDialog
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.dalsazo.lib.constants.IDBConfig
import com.garrodex.invoice_web.db.InvoiceLocalDataSource
import com.garrodex.invoice_web.entity.DirRepo
import com.garrodex.invoice_web.entity.InvoiceBean
import com.garrodex.invoice_web.entity.InvoiceRepo
import com.garrodex.invoice_web.repository.UserInfoRepository
import com.garrodex.invoice_web.ui.home.AddDirFragment
import com.garrodex.invoice_web.ui.home.DetailFragment
import com.garrodex.invoice_web.ui.invoice.InvoiceActivity
import com.garrodex.invoice_web.ui.login.LoginActivity
import com.garrodex.invoice_web.ui.main.MainActivity
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.After
import org.junit.Test
import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Jobs 7-10 and 12: the native part from MainActivity, on the app's Room file read back through its data source. */
class NativeTest : AppTestBase() {
    /**
     * Lazy, so it is resolved once per test; the first test asserts that a fresh lookup returns
     * this same instance.
     */
    private val ds by lazy { (app as DIAware).direct.instance<InvoiceLocalDataSource>() }
    /**
     * Runs a suspend block on the data source with runBlocking and returns its result.
     */
    private fun <T> db(q: suspend InvoiceLocalDataSource.() -> T) = runBlocking { ds.q() }
    /**
     * Advances the main looper clock by 100 ms so delayed posts run; it is called inside waitFor
     * conditions.
     */
    private fun tick() = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100))
    /**
     * Parses an invoice's JSON and returns the details of its first recognition result.
     */
    private fun details(json: String) = Gson().fromJson(json, InvoiceBean::class.java).response.data.identify_results[0].details

    /**
     * The total goes through Gson().toJson, so null becomes JSON null and a string such as 12.5 is
     * written quoted.
     */
    private fun bean(total: String?, dirId: Int = 0): InvoiceBean = Gson().fromJson(
        """{"filePath":"","dirId":$dirId,"date":1700000000000,"result":0,"response":{"data":{"identify_results":[{"type":
        "10100","details":{"date":"2024年03月05日","kind":"增值税普通发票","number":"0815","total":${Gson().toJson(total)},
        "station_geton":"北京南","station_getoff":"上海虹桥"}}]}}}""",
        InvoiceBean::class.java)

    /**
     * Writes only the invoice row and leaves the folder's stored total and count as they are.
     */
    private fun store(dirId: Int, total: String?) =
        db { insertNewData(InvoiceRepo(0, Gson().toJson(bean(total, dirId)), dirId, 0)) }

    /**
     * Holds every MainActivity that main launches, so the teardown can close each one.
     */
    private val mains = mutableListOf<ActivityController<MainActivity>>()

    /** Destroyed afterwards, so their fragments leave EventBus before the next test. */
    @After
    fun destroy() = mains.forEach { it.pause().stop().destroy() }

    /**
     * The token is set before launch because startup reads it: with an empty token, LoginActivity
     * is opened.
     */
    private fun main(token: String): MainActivity {
        (app as DIAware).direct.instance<UserInfoRepository>().token = token
        return launch(MainActivity::class.java).also { mains += it }.get()
    }

    /**
     * The destination shown now, taken as the nav host's primary navigation fragment.
     */
    private fun MainActivity.screen() = supportFragmentManager.findFragmentById(R.id.navHostFragment)!!
        .childFragmentManager.primaryNavigationFragment

    /**
     * Collects the text of every TextView depth-first in child order; other leaf views add
     * nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> listOf()
    }

    /**
     * Gives one string per attached row, with its texts joined by "|", for example 差旅|3张发票|19.5.
     * An absent RecyclerView gives an empty list, so this can be polled before the screen exists.
     */
    private fun rows(a: MainActivity, id: Int) = a.findViewById<RecyclerView?>(id)?.let { rv ->
        (0 until rv.childCount).map { texts(rv.getChildAt(it)).joinToString("|") }
    } ?: listOf()

    /**
     * The popup's content is either the ListView itself or a group that holds it as its first
     * child; item picks the menu entry by position.
     */
    private fun longPressMenu(a: MainActivity, row: Int, item: Int) {
        a.findViewById<RecyclerView>(R.id.rv_dir).getChildAt(row).performLongClick()
        val list = shadowOf(app).latestPopupWindow.contentView
        (list as? ListView ?: (list as ViewGroup).getChildAt(0) as ListView).performItemClick(null, item, 0)
    }

    @Test
    fun nativeStartAddsDefaultFolderAndAsksLoginThenLoadsItWithToken() {
        // A leftover folder; with a token but no folder in the database, startup clears
        // currentDir.
        MainActivity.currentDir = DirRepo(9, "x", 0f, 0, 0)
        main("web-login") // a token from the web login, no folder yet: nothing to load
        waitFor { MainActivity.currentDir == null }

        // With no token, LoginActivity is started and the default folder 发票夹 is still created.
        main("")
        assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)
        waitFor { db { getDirs() }.map { it.dir } == listOf("发票夹") }

        // With a token and the folder present, the folder becomes both defaultDir and currentDir
        // and no other screen starts.
        val a = main("t0k3n")
        waitFor { MainActivity.defaultDir?.dir == "发票夹" }
        assertSame(ds, (app as DIAware).direct.instance<InvoiceLocalDataSource>()) // one container, one database
        assertSame(MainActivity.defaultDir, MainActivity.currentDir)
        assertNull(shadowOf(app).nextStartedActivity)
        val tabs = listOf(R.id.iv_main_1, R.id.iv_main_2, R.id.iv_main_3, R.id.iv_main_4)
        // Each tab click selects only its own icon; the second click gives false, true, false,
        // false.
        listOf(R.id.ll_main_1, R.id.ll_main_2, R.id.ll_main_3, R.id.ll_main_4).forEachIndexed { i, ll ->
            a.findViewById<View>(ll).performClick()
            assertEquals(tabs.map { it == tabs[i] }, tabs.map { a.findViewById<View>(it).isSelected })
        }
        showScreen(a, "native-start")
    }

    @Test
    fun foldersShowRecountedTotalsLongPressRemovesTapOpensDetail() {
        listOf("发票夹", "差旅", "餐饮").forEach { db { insertInvoiceDir(it) } }
        // Folder 2 gets 12.5, 7 and an empty total: three invoices worth 19.5, with the empty one
        // adding nothing. Folder 3's null total counts as one invoice worth 0.0.
        store(2, "12.5"); store(2, "7"); store(2, ""); store(3, null)
        val a = main("t0k3n")
        // The stored folder rows were never updated, so these figures are recounted from the
        // invoices.
        waitFor { rows(a, R.id.rv_dir) == listOf("发票夹|0张发票|0.0", "差旅|3张发票|19.5", "餐饮|1张发票|0.0") }
        showScreen(a, "folders")

        // The first folder, 发票夹, opens no menu on a long press.
        a.findViewById<RecyclerView>(R.id.rv_dir).getChildAt(0).performLongClick()
        assertNull(shadowOf(app).latestPopupWindow)
        // Item 1 on the third row deletes 餐饮.
        longPressMenu(a, 2, 1) // 删除
        waitFor { db { getDirs() }.map { it.dir } == listOf("发票夹", "差旅") && rows(a, R.id.rv_dir).size == 2 }

        // Tapping the remaining 差旅 row opens its detail screen.
        a.findViewById<RecyclerView>(R.id.rv_dir).getChildAt(1).performClick()
        waitFor { a.screen() is DetailFragment }
    }

    @Test
    fun newFolderRefusesEmptyAndTakenNamesSavesFreeOneAndRenameKeepsId() {
        db { insertInvoiceDir("发票夹") }
        val a = main("t0k3n")
        waitFor { rows(a, R.id.rv_dir).size == 1 }
        // Sets the name field and taps save.
        fun save(name: String) {
            a.findViewById<TextView>(R.id.et_dir_name).text = name
            a.findViewById<View>(R.id.tv_save).performClick()
        }
        // Counts the toasts before saving, waits for a new one and then compares its text.
        fun refused(name: String, toast: String) {
            val n = ShadowToast.shownToastCount()
            save(name)
            waitFor { ShadowToast.shownToastCount() > n }
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
        a.findViewById<View>(R.id.tv_add_dir).performClick()
        waitFor { a.screen() is AddDirFragment }
        // An empty name and the existing 发票夹 are each refused with their own message.
        refused("", "请输入发票夹名称")
        refused("发票夹", "名称已存在")
        save("差旅")
        // Calling tick inside the condition lets the delayed reload run between polls.
        waitFor { tick(); rows(a, R.id.rv_dir).map { it.substringBefore('|') } == listOf("发票夹", "差旅") }
        // Only the two refusals showed a toast; the free name adds none.
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals(1, a.findViewById<RecyclerView>(R.id.rv_dir).itemDecorationCount) // reloaded, spaced once

        // Item 0 renames, and the form opens filled with the current name.
        longPressMenu(a, 1, 0) // 重命名
        waitFor { a.screen() is AddDirFragment }
        assertEquals("差旅", a.findViewById<TextView>(R.id.et_dir_name).text.toString())
        save("出差")
        waitFor { tick(); rows(a, R.id.rv_dir).map { it.substringBefore('|') } == listOf("发票夹", "出差") }
        // The renamed folder keeps id 2 and no row is added.
        assertEquals(listOf(1 to "发票夹", 2 to "出差"), db { getDirs() }.map { it.id to it.dir })
    }

    @Test
    fun detailListsInvoicesTapEditsOneReloadsOn2001AndBackRestoresDefault() {
        listOf("发票夹", "差旅").forEach { db { insertInvoiceDir(it) } }
        // store leaves the folder's figures alone, so the total 100 and the count 1 are written by
        // hand to match.
        store(2, "100")
        db { getDirsById(2).let { it.total = 100f; it.num = 1; updateDirs(it) } }
        val a = main("t0k3n")
        waitFor { rows(a, R.id.rv_dir).size == 2 && MainActivity.defaultDir != null }
        a.findViewById<RecyclerView>(R.id.rv_dir).getChildAt(1).performClick()
        waitFor { rows(a, R.id.rv_invoice).size == 1 }
        assertEquals("差旅", MainActivity.currentDir!!.dir)
        // The header shows the folder name and its stored total as 支出100.0.
        assertTrue(texts(a.findViewById(android.R.id.content)).containsAll(listOf("差旅", "支出100.0")))
        // The row's first text is empty and the invoice kind follows it.
        assertTrue(rows(a, R.id.rv_invoice)[0].startsWith("|增值税普通发票|拍照时间 2023-11-1"))
        showScreen(a, "detail")

        a.findViewById<RecyclerView>(R.id.rv_invoice).getChildAt(0).performClick()
        val inv = launch(InvoiceActivity::class.java, nextStarted()).get()
        // Edits the total through the tv_value inside itv_total.
        inv.findViewById<View>(R.id.itv_total).findViewById<TextView>(R.id.tv_value).text = "120.5"
        inv.findViewById<View>(R.id.rl_save).performClick()
        // Saving reloads the list with the new total. The folder now holds 120.5 over one invoice,
        // and the stored JSON carries the new total.
        waitFor { tick(); rows(a, R.id.rv_invoice).single().endsWith("120.5") }
        assertTrue(inv.isFinishing)
        assertEquals(120.5f to 1, db { getDirsById(2) }.let { it.total to it.num })
        assertEquals("120.5", details(db { getInvoiceByDirId(2) }.single().json).total)

        a.findViewById<RecyclerView>(R.id.rv_invoice).getChildAt(0).performClick()
        val del = launch(InvoiceActivity::class.java, nextStarted()).get()
        del.findViewById<View>(R.id.tv_delete).performClick()
        assertFalse(del.isFinishing) // it closes once the invoice is gone and 2001 is sent
        waitFor { tick(); rows(a, R.id.rv_invoice).isEmpty() }
        assertTrue(del.isFinishing)
        // Deleting the only invoice brings the folder back to a total of 0 and a count of 0.
        assertEquals(0f to 0, db { getDirsById(2) }.let { it.total to it.num })

        // Back leaves the detail screen, and currentDir returns to defaultDir.
        a.findViewById<View>(R.id.iv_back).performClick()
        waitFor { a.screen() !is DetailFragment }
        assertSame(MainActivity.defaultDir, MainActivity.currentDir)
    }

    @Test
    fun invoiceShowsFieldsPicksDateSavesNewOnesUpdatesWithoutDirAndDeletes() {
        db { insertInvoiceDir("发票夹") }
        val dir = db { getDirsById(1) }
        // Builds the intent extras from the pairs with bundleOf.
        fun open(vararg x: Pair<String, Any?>) = launch(InvoiceActivity::class.java,
            Intent(app, InvoiceActivity::class.java).putExtras(bundleOf(*x))).get()
        // Opens a stored row as the check tabs do: the bean parsed from its JSON, the row itself
        // and isUpdate, with no dir.
        fun stored(r: InvoiceRepo) = open("data" to Gson().fromJson(r.json, InvoiceBean::class.java), "repo" to r, "isUpdate" to true)
        // Finds the tv_value inside one of the item views.
        fun InvoiceActivity.value(id: Int) = findViewById<View>(id).findViewById<TextView>(R.id.tv_value)
        // Taps save and polls until the activity finishes.
        fun InvoiceActivity.save() { findViewById<View>(R.id.rl_save).performClick(); waitFor { tick(); isFinishing } }

        val a = open("data" to bean("12.5"), "dir" to dir)
        assertEquals(listOf("增值税普通发票", "12.5", "0815", "发票夹", "北京南", "上海虹桥"),
            listOf(R.id.itv_type, R.id.itv_total, R.id.itv_num, R.id.itv_dir, R.id.itv_departure, R.id.itv_arrival)
                .map { a.value(it).text.toString() })
        a.findViewById<View>(R.id.itv_date).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
            updateDate(2024, 0, 2); getButton(DatePickerDialog.BUTTON_POSITIVE).performClick(); waitFor { true }
        }
        showScreen(a, "invoice")
        a.save()
        open("data" to bean("约3元"), "dir" to dir).save() // a total that is no number adds nothing
        val saved = db { getInvoiceByDirId(1) }
        assertEquals("2024年1月2日", details(saved[0].json).date)
        assertEquals("北京南" to "上海虹桥", details(saved[0].json).let { it.station_geton to it.station_getoff })
        // Two separate rows were saved. The folder totals 12.5 over two invoices, because the
        // non-numeric total counts as an invoice worth nothing.
        assertEquals(2, saved.map { it.id }.distinct().size)
        assertEquals(12.5f to 2, db { getDirsById(1) }.let { it.total to it.num })

        // Opened for update as the check tabs open it, without "dir": the folder comes by the stored dirId.
        val c = stored(saved[0])
        // The folder name fills in once it is loaded by the stored dirId.
        waitFor { c.value(R.id.itv_dir).text.toString() == "发票夹" }
        c.value(R.id.itv_total).text = "20"
        c.save()
        // Changing 12.5 to 20 gives a folder total of 20, with the other row still adding nothing.
        assertEquals(20f, db { getDirsById(1) }.total)

        stored(saved[1]).findViewById<View>(R.id.tv_delete).performClick()
        // Deleting the second row leaves only the first.
        waitFor { db { getAllInvoice() }.map { it.id } == listOf(saved[0].id) }
    }

    @Test
    fun version1DatabaseOpensMigratedWithItsRows() {
        // Uses the same file name as the app's database and creates it before the app opens it.
        val file = app.getDatabasePath(IDBConfig.DB_NAME).apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).run {
            // The version-1 tables, whose invoice rows have no check column.
            execSQL("CREATE TABLE invoice_repos (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, json TEXT NOT NULL, dir_id INTEGER NOT NULL)")
            execSQL("CREATE TABLE invoice_dir (dir_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, dir_name TEXT NOT NULL, total REAL NOT NULL, num INTEGER NOT NULL, date INTEGER NOT NULL)")
            execSQL("INSERT INTO invoice_dir VALUES (1, '发票夹', 7, 1, 0)")
            execSQL("INSERT INTO invoice_repos VALUES (5, ?, 1)", arrayOf(Gson().toJson(bean("7", 1))))
            // Sets SQLite's user_version, which Room reads to choose the migration.
            version = 1
            close()
        }
        // The folder row comes through unchanged.
        assertEquals(listOf(DirRepo(1, "发票夹", 7f, 1, 0)), db { getDirs() })
        store(1, "3")
        // The old row 5 reads isCheck 0 after migration, and the new row continues the ids at 6.
        assertEquals(listOf(5 to 0, 6 to 0), db { getInvoiceByCheck(0) }.map { it.id to it.isCheck })
    }
}

/*
 * Previews one local file full screen: images in a zoomable view, other documents in the TBS
 * reader, and rar or zip archives by extracting them into the external cache and letting the user
 * pick one extracted file. Callers launch it through start, which puts the path in the filePath
 * extra that initView reads. Picking a file from an archive ends in the same preview call, so
 * every route shares the rlRoot container, and preview empties that container each time.
 */
package com.garrodex.invoice_web.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.github.junrar.Junrar
import com.garrodex.invoice_web.R
import com.garrodex.invoice_web.activity.adapter.FileAdapter
import com.dalsazo.lib.base.BaseActivity
import com.dalsazo.lib.utils.FileUtils
import com.dalsazo.lib.widget.RvItemDecoration
import com.dalsazo.lib.widget.dialog.AppDialog
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.TbsReaderView
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.zip.ZipFile

class ImageActivity: BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_image

    /**
     * Holds the reader from the latest non-image preview so onDestroy can stop it; stays null
     * while only images have been shown.
     */
    private var tbsReaderView: TbsReaderView? = null
    private lateinit var rlRoot: RelativeLayout

    override fun initView() {
        mActionbar.setCenterText("文件预览")
        mActionbar.setLeftIcon(R.drawable.ic_back_black, View.OnClickListener { finish() })
        rlRoot = findViewById(R.id.rl_root)

        // Archives go to extraction and a picker dialog; any other type goes straight to preview.
        val filePath = intent.getStringExtra("filePath")
        when(FileUtils.getFileType(filePath)){
            "rar", "zip" -> unzip(filePath)
            else -> {
                preview(filePath)
            }
        }

        val map = HashMap<String, Any>()
        map["use_speedy_classloader"] = true
        map["use_dexloader_service"] = true
        // Passes the two loader flags above to the TBS SDK.
        QbSdk.initTbsSettings(map)
    }

    /**
     * Created on the first unzip call and reused by later calls.
     */
    private var chooseDialog: AppDialog? = null
    private fun unzip(filePath: String?) {
        // Folder is named after the archive without its extension, e.g. bills.zip extracts to
        // <cache>/bills/, so any later archive with the same base name reuses that folder.
        val dirPath = "${externalCacheDir?.absolutePath}${File.separator}${FileUtils.getFileNameNoType(filePath)}${File.separator}"
        val unzipDir = File(dirPath)
        if (!unzipDir.exists()) {
            // Extracted into a side folder that takes the folder's name only once complete, so an
            // extraction that threw or was cut off is done again on the next open.
            val part = File(unzipDir.path + ".part").apply { deleteRecursively(); mkdir() }
            // Junrar reads RAR only, so a zip goes through java.util.zip; like Junrar, no entry may land outside the folder.
            if (FileUtils.getFileType(filePath) == "zip") ZipFile(filePath).use { zip ->
                zip.entries().asSequence().filter { !it.isDirectory && File(part, it.name).canonicalPath.startsWith(part.canonicalPath + File.separator) }
                    .forEach { e -> File(part, e.name).apply { parentFile?.mkdirs() }.outputStream().use { zip.getInputStream(e).copyTo(it) } }
            } else Junrar.extract(filePath, part.path)
            part.renameTo(unzipDir)
        }
        val sonFiles = ArrayList<File>()
        // walk is recursive, so files in nested folders are listed flat and directories themselves
        // are left out.
        File(dirPath).walk().filter { it.isFile }.forEach { sonFiles.add(it) }
        // Only the first call builds the list, so later calls show the dialog with the files found
        // that first time.
        if (chooseDialog == null) {
            chooseDialog = AppDialog(this, 0)
            val view = View.inflate(this, R.layout.dialog_file_zip, null)
            val rvFile = view.findViewById<RecyclerView>(R.id.rv_file)
            rvFile.layoutManager = LinearLayoutManager(this)
            val rvAdapter = FileAdapter(sonFiles)
            rvFile.adapter = rvAdapter
            rvFile.addItemDecoration(RvItemDecoration())
            // Tapping an entry replaces the current preview with that file and closes the list.
            rvAdapter.setOnItemClickListener { adapter, view, position ->
                val file = rvAdapter.data[position]
                preview(file.absolutePath)
                chooseDialog!!.dismiss()
            }
            chooseDialog!!.addDialogView(view)
        }
        chooseDialog?.show()
    }

    private fun preview(filePath: String?) {
        Log.d("TAG", "preview: $filePath")
        // Keeps a single viewer in the container, since archive picks can call preview more than
        // once.
        rlRoot.removeAllViews()
        val fileType = FileUtils.getFileType(filePath)
        // jpg, png and jpeg open in a subsampling view that can zoom large images; every other
        // type falls through to the TBS reader.
        when(fileType){
            "jpg", "png", "jpeg"->{
                val view = SubsamplingScaleImageView(this)
                rlRoot.addView(view, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
                view.setImage(ImageSource.uri(filePath!!))
                return
            }
        }
        val bundle = Bundle()
        bundle.putString("filePath", filePath)
        // Gives the reader a scratch folder under the external cache.
        bundle.putString("tempPath", "${externalCacheDir?.absolutePath}/" + "TbsReaderTemp")
        tbsReaderView = TbsReaderView(this, object : TbsReaderView.ReaderCallback {
            override fun onCallBackAction(p0: Int?, p1: Any?, p2: Any?) {
            }
        })
        rlRoot.addView(tbsReaderView, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
        // preOpen reports whether the reader can handle this type; when it returns false, nothing
        // is opened and the added view stays empty.
        if (tbsReaderView!!.preOpen(fileType, false))
            tbsReaderView!!.openFile(bundle)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the reader only if a non-image preview created one.
        tbsReaderView?.onStop()
    }

    companion object {
        @JvmStatic
        fun start(context: Context, filePath: String) {
            val intent = Intent()
            intent.setClass(context, ImageActivity::class.java)
            intent.putExtra("filePath", filePath)
            context.startActivity(intent)
        }
    }
}

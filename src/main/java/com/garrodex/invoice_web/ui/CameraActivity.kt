/*
 * Opens a full-screen camera that returns one image path to its caller, from either a new photo or
 * a gallery pick. onCreate wires the buttons and calls initCamera, which picks an aspect ratio
 * from the screen shape, builds the still-capture use case, sizes the viewfinder after layout and
 * then starts the preview. The capture callback and onActivityResult both end in
 * goBackWithFilePath, which sets RESULT_OK with a "path" extra and finishes. The rotation
 * transform is reapplied on each layout change and each new preview output.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.garrodex.invoice_web.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Matrix
import android.os.Bundle
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraX
import androidx.camera.core.FlashMode
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureConfig
import androidx.camera.core.Preview
import androidx.camera.core.PreviewConfig
import androidx.lifecycle.LifecycleOwner

import com.garrodex.invoice_web.R
import com.garrodex.invoice_web.base.BaseActivity
import com.dalsazo.lib.utils.ArrayUtil
import com.dalsazo.lib.utils.ScreenUtils
import com.dalsazo.lib.utils.WindowUtils
import com.vincent.filepicker.activity.ImagePickActivity
import com.vincent.filepicker.filter.entity.BaseFile

import java.io.File
import java.util.concurrent.Executors

import org.kodein.di.Kodein

import timber.log.Timber

class CameraActivity : BaseActivity(R.layout.activity_camera), LifecycleOwner {
    private lateinit var cameraPreview: Preview
    lateinit var imageCapture: ImageCapture
    private var photoFile: File? = null

    private var isFlashOn = false
    lateinit var ratio: AspectRatio
    /**
     * Holds the screen's width-to-height ratio at first, then is overwritten with the
     * height-per-width factor that sizes the viewfinder.
     */
    private var scale = 0f
    /**
     * A single background thread receives the capture callbacks, and onDestroy shuts it down.
     */
    private val captureExecutor = Executors.newSingleThreadExecutor()

    override val di: Kodein
        get() = TODO("Not yet implemented")

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowUtils.setFullScreen(window)
        initCamera()

        findViewById<TextView>(R.id.photoAlbum).setOnClickListener {
            val intent = Intent(this, ImagePickActivity::class.java)
            intent.putExtra("MaxNumber", 1)
            intent.putExtra("isNeedFolderList", true)
            // Request code 256 is matched again in onActivityResult. The extras ask the picker for
            // at most one image and a folder list.
            startActivityForResult(intent, 256)
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.iv_flash).setOnClickListener {
            // The new flash mode applies to the next picture, and the icon mirrors it. initCamera
            // has already built imageCapture by the time this click can happen.
            isFlashOn = !isFlashOn
            if (isFlashOn) {
                imageCapture.flashMode = FlashMode.ON
                findViewById<ImageView>(R.id.iv_flash).setImageResource(R.drawable.ic_flash_on)
            } else {
                imageCapture.flashMode = FlashMode.OFF
                findViewById<ImageView>(R.id.iv_flash).setImageResource(R.drawable.ic_flash_off)
            }
        }
    }

    private fun initCamera() {
        val screenW = ScreenUtils.getScreenWidth()
        val screenH = ScreenUtils.getScreenHeight()
        scale = screenW.toFloat() / screenH
        // 0.5625 equals 9/16. A 1080x2340 screen gives about 0.46, so it takes 16:9 and a scale of
        // 16/9. A 1080x1920 screen gives exactly 0.5625, so it falls to 4:3 and a scale of 4/3.
        ratio = if (scale < 0.5625f) {
            scale = 16f / 9
            AspectRatio.RATIO_16_9
        } else {
            scale = 4f / 3
            AspectRatio.RATIO_4_3
        }
        val config =
            ImageCaptureConfig.Builder().setTargetAspectRatio(ratio)
                .setCaptureMode(ImageCapture.CaptureMode.MIN_LATENCY).build()
        imageCapture = ImageCapture(config)

        findViewById<View>(R.id.view_take_photo).setOnClickListener {
            showLoading()
            val outputDirectory = getExternalMediaDirs().first()
            val outputFile = File(outputDirectory, "${System.currentTimeMillis()}.jpg")
            imageCapture.takePicture(
                outputFile,
                captureExecutor,
                object : ImageCapture.OnImageSavedListener {
                    override fun onImageSaved(file: File) {
                        Timber.d("Photo capture succeeded: ${file.absolutePath}")
                        // The saved listener runs on the capture executor, not the UI thread.
                        runOnUiThread {
                            dismissLoading()
                        }
                        // Runs on the capture thread and returns the saved file's absolute path to
                        // the caller.
                        goBackWithFilePath(file.absolutePath)
                    }

                    override fun onError(
                        imageCaptureError: ImageCapture.ImageCaptureError,
                        message: String,
                        exc: Throwable?
                    ) {
                        Timber.d("Photo capture failed: $message")
                        dismissLoading()
                    }
                })
        }
        // post waits until the view is laid out. The width is set to the screen width and the
        // height to width*scale, so 1080 * 16/9 gives 1920. Only after this sizing is startCamera
        // called.
        findViewById<TextureView>(R.id.view_finder).post {
            val layoutParams = findViewById<TextureView>(R.id.view_finder).layoutParams
            layoutParams.width = ScreenUtils.getScreenWidth()
            layoutParams.height = (layoutParams.width * scale).toInt()
            findViewById<TextureView>(R.id.view_finder).layoutParams = layoutParams
            startCamera()
        }
        // The rotation centre depends on the view's current size, so every layout change rebuilds
        // the transform.
        findViewById<TextureView>(R.id.view_finder).addOnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            Timber.d("addOnLayoutChangeListener")
            updateTransform()
        }
    }


    fun goBackWithFilePath(path: String) {
        val intent = Intent()
        intent.putExtra("path", path)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun startCamera() {
        val previewConfig = PreviewConfig.Builder().apply {
            setTargetAspectRatio(ratio)
        }.build()

        cameraPreview = Preview(previewConfig).apply {
            setOnPreviewOutputUpdateListener { previewOutput ->
                Timber.d("setOnPreviewOutputUpdateListener")
                val viewFinder = findViewById<TextureView>(R.id.view_finder)
                val viewFinderParent = viewFinder.parent as ViewGroup
                // Before the new surfaceTexture is attached, the view is removed and re-added at
                // index 0, which puts it beneath its sibling controls.
                viewFinderParent.removeView(viewFinder)
                viewFinderParent.addView(viewFinder, 0)
                findViewById<TextureView>(R.id.view_finder).surfaceTexture = previewOutput.surfaceTexture

                updateTransform()
            }
        }
        // Both use cases are bound to this activity, so CameraX opens and closes the camera along
        // with its lifecycle.
        CameraX.bindToLifecycle(this, imageCapture, cameraPreview)
    }

    /**
     * Counter-rotates the preview about the view centre by the display rotation. For example,
     * ROTATION_90 on a 1080x1920 view rotates by -90 degrees about (540, 960). Unlisted rotation
     * values return early and leave the transform unchanged.
     */
    private fun updateTransform() {
        val matrix = Matrix()
        val centerX = findViewById<TextureView>(R.id.view_finder).width / 2f
        val centerY = findViewById<TextureView>(R.id.view_finder).height / 2f

        val rotationDegrees = when (findViewById<TextureView>(R.id.view_finder).display.rotation) {
            Surface.ROTATION_0 -> 0
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> return
        }
        matrix.postRotate(-rotationDegrees.toFloat(), centerX, centerY)
        findViewById<TextureView>(R.id.view_finder).setTransform(matrix)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for request 256 that carries data is handled. Only the first
        // entry of the "ResultPickImage" list is returned, and an empty list leaves the camera
        // open.
        if (requestCode == 256 && resultCode == Activity.RESULT_OK && data != null) {
            val list = data.getParcelableArrayListExtra<BaseFile>("ResultPickImage")
            if (!ArrayUtil.isEmpty(list)) {
                goBackWithFilePath(list.get(0).path)

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        captureExecutor.shutdown()
    }

}

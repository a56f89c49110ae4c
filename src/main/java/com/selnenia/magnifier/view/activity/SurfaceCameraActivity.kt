package com.selnenia.magnifier.view.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.hardware.Camera
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.ImageView
import android.widget.SeekBar
import com.selnenia.magnifier.base.BaseActivity
import com.ywdazhi.android.R

/**
 * The magnifier: the back camera's preview on a SurfaceView, magnified with the camera's zoom,
 * which the seek bar sets. The camera is released when the screen closes.
 */
class SurfaceCameraActivity : BaseActivity(), SurfaceHolder.Callback {

    var camera: Camera? = null

    override fun getLayoutId(): Int = R.layout.activity_surface_camera

    override fun initView() {
        findViewById<ImageView>(R.id.toolbar_close_iv).setOnClickListener { finish() }
        // Camera.open() opens the first back-facing camera, and returns null when there is none.
        camera = Camera.open()
        findViewById<SurfaceView>(R.id.surface_view).holder.addCallback(this)
        findViewById<SeekBar>(R.id.seek_bar_zoom).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                setZoom(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    private fun setZoom(zoom: Int) {
        val camera = camera ?: return
        val parameters = camera.parameters
        // A camera without zoom reports maxZoom 0, and then the seek bar changes nothing.
        if (parameters.maxZoom > 0) {
            // Clamped, so a seek bar value above the camera's range is held at maxZoom.
            parameters.zoom = zoom.coerceIn(0, parameters.maxZoom)
            camera.parameters = parameters
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        val camera = camera ?: return
        // The preview needs a display surface, so it starts only once the surface exists.
        camera.setPreviewDisplay(holder)
        camera.startPreview()
        // The screen opens magnified: the seek bar spans the camera's zoom range and starts at
        // its middle.
        val maxZoom = camera.parameters.maxZoom
        val seekBar = findViewById<SeekBar>(R.id.seek_bar_zoom)
        seekBar.max = maxZoom
        // With maxZoom 30 the bar starts at 15. Setting progress also reaches setZoom through the
        // listener.
        seekBar.progress = maxZoom / 2
        setZoom(maxZoom / 2)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // The camera stays open when the surface goes away; onDestroy releases it.
        camera?.stopPreview()
    }

    override fun onDestroy() {
        camera?.stopPreview()
        camera?.release()
        // Nulled after release, so setZoom and surfaceCreated stop touching the released camera.
        camera = null
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun start(ctx: Context) {
            val intent = Intent(ctx, SurfaceCameraActivity::class.java)
            // A non-activity context has no task to start in, so the activity needs a new task.
            if (ctx !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            ctx.startActivity(intent)
        }
    }
}

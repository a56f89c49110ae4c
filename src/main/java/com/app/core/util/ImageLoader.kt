package com.app.core.util

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.squareup.picasso.Transformation

/**
 * Picasso helpers.
 */
class ImageLoader private constructor() {

    /**
     * Draws the picture with its corners rounded to radius pixels; outside the corners stays
     * transparent.
     */
    inner class RoundTransformation(private val radius: Float) : Transformation {
        override fun transform(source: Bitmap): Bitmap {
            // ARGB_8888, so the corners outside the rounded rect can stay transparent.
            val output = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            val rect = RectF(0f, 0f, source.width.toFloat(), source.height.toFloat())
            Canvas(output).drawRoundRect(rect, radius, radius, paint)
            // Picasso expects the source to be recycled when a new bitmap is returned. output is
            // always a new bitmap here.
            if (output != source) {
                source.recycle()
            }
            return output
        }

        /**
         * The radius is part of the key, so differently rounded copies are cached apart.
         */
        override fun key(): String = "round(radius=$radius)"
    }

    companion object {
        private val instance = ImageLoader()

        @JvmStatic
        fun getInstance(): ImageLoader = instance
    }
}

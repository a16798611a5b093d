/*
 * A Picasso transformation that crops a bitmap to a centred square and paints it as an
 * anti-aliased circle on a fresh bitmap of the same size.
 */
package com.taptap.sdk.relation.lite.internal.ui.widgets

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.squareup.picasso.Transformation

class CircleTransform : Transformation {
    override fun transform(source: Bitmap): Bitmap {
        // For a 300x200 source the diameter is 200, the crop starts at x=50, y=0, and it drops 50
        // pixels from each side.
        val diameter = source.width.coerceAtMost(source.height)
        val squaredBitmap = Bitmap.createBitmap(
            source,
            (source.width - diameter) / 2,
            (source.height - diameter) / 2,
            diameter,
            diameter
        )
        // The source is recycled only when the crop produced a separate bitmap. The bitmap being
        // returned stays alive.
        if (squaredBitmap != source) {
            source.recycle()
        }
        val output =
            Bitmap.createBitmap(diameter, diameter, squaredBitmap.config ?: Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint()
        paint.shader = BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.isAntiAlias = true
        canvas.drawCircle(diameter / 2f, diameter / 2f, diameter / 2f, paint)

        squaredBitmap.recycle()
        return output
    }

    /**
     * Picasso uses this key in its cache key, so every instance counts as the same transformation.
     */
    override fun key(): String = "circle"
}

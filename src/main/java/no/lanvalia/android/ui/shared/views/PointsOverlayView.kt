/*
 * Draws a yellow dot of radius 10 at each point last passed to setPoints, which replaces the array
 * and asks for a redraw that onDraw then paints.
 */
package no.lanvalia.android.ui.shared.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View

/**
 *
 * Custom View which marks the points where the scanner found a QR code
 */
class PointsOverlayView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private var points: Array<PointF> = arrayOf()
    private val paint = Paint().apply {
        color = Color.YELLOW
        style = Paint.Style.FILL
    }

    fun setPoints(points: Array<PointF>) {
        this.points = points
        // An empty array leaves the next draw with no dots at all.
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        points.forEach { canvas.drawCircle(it.x, it.y, 10f, paint) }
    }
}

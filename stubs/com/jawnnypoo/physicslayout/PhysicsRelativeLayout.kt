// Stand-in for the physics layout library's PhysicsRelativeLayout: a RelativeLayout whose children fall and collide.
package com.jawnnypoo.physicslayout

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.RelativeLayout

/**
 * Children cannot be dragged or flung by touch here, while the library's layout lets the user do
 * that.
 */
class PhysicsRelativeLayout(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {
    val physics = Physics(this)

    init {
        setWillNotDraw(false)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        physics.onLayout(changed)
    }

    // Each frame steps the world and asks for the next frame.
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        physics.step()
        invalidate()
    }
}

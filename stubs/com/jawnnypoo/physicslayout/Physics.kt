// Stand-in for the physics layout library's Physics, PhysicsConfig and Shape: a jbox2d world, walled
// in by the layout's bounds, in which each child view is a body that the view follows.
package com.jawnnypoo.physicslayout

import android.view.View
import android.view.ViewGroup
import org.jbox2d.collision.shapes.CircleShape
import org.jbox2d.collision.shapes.PolygonShape
import org.jbox2d.common.Vec2
import org.jbox2d.dynamics.Body
import org.jbox2d.dynamics.BodyDef
import org.jbox2d.dynamics.BodyType
import org.jbox2d.dynamics.FixtureDef
import org.jbox2d.dynamics.World
import java.util.WeakHashMap

enum class Shape { RECTANGLE, CIRCLE }

class PhysicsConfig(
    val shape: Shape = Shape.RECTANGLE,
    val fixtureDef: FixtureDef = FixtureDef().apply { density = 0.2f; friction = 0.3f; restitution = 0.3f },
    val bodyDef: BodyDef = BodyDef().apply { type = BodyType.DYNAMIC }
)

class Physics(private val viewGroup: ViewGroup) {
    private val gravity = Vec2(0f, 9.8f)
    private var world: World? = null
    private val bodies = HashMap<View, Body>()

    fun setGravity(x: Float, y: Float) {
        gravity.set(x, y)
        world?.setGravity(gravity)
        bodies.values.forEach { it.setAwake(true) }
    }

    // A new size makes a new world; views keep their places, as bodies start where the views are.
    internal fun onLayout(changed: Boolean) {
        if (changed || world == null) {
            world = World(Vec2(gravity)).also { addWalls(it) }
            bodies.clear()
        }
        val world = world!!
        bodies.keys.filter { it.parent !== viewGroup }.forEach { world.destroyBody(bodies.remove(it)) }
        for (i in 0 until viewGroup.childCount) {
            val view = viewGroup.getChildAt(i)
            if (view !in bodies && view.width > 0 && view.height > 0) bodies[view] = createBody(world, view)
        }
    }

    internal fun step() {
        val world = world ?: return
        world.step(1 / 60f, 8, 3)
        for ((view, body) in bodies) {
            view.x = body.position.x * PIXELS_PER_METRE - view.width / 2f
            view.y = body.position.y * PIXELS_PER_METRE - view.height / 2f
            view.rotation = Math.toDegrees(body.angle.toDouble()).toFloat()
        }
    }

    private fun addWalls(world: World) {
        val w = viewGroup.width / PIXELS_PER_METRE
        val h = viewGroup.height / PIXELS_PER_METRE
        val walls = world.createBody(BodyDef())
        walls.createFixture(PolygonShape().apply { setAsBox(w, 1f, Vec2(w / 2, -1f), 0f) }, 0f)
        walls.createFixture(PolygonShape().apply { setAsBox(w, 1f, Vec2(w / 2, h + 1f), 0f) }, 0f)
        walls.createFixture(PolygonShape().apply { setAsBox(1f, h, Vec2(-1f, h / 2), 0f) }, 0f)
        walls.createFixture(PolygonShape().apply { setAsBox(1f, h, Vec2(w + 1f, h / 2), 0f) }, 0f)
    }

    private fun createBody(world: World, view: View): Body {
        val config = configs[view] ?: PhysicsConfig()
        val halfWidth = view.width / 2f / PIXELS_PER_METRE
        val halfHeight = view.height / 2f / PIXELS_PER_METRE
        config.bodyDef.position.set(view.x / PIXELS_PER_METRE + halfWidth, view.y / PIXELS_PER_METRE + halfHeight)
        config.bodyDef.angle = Math.toRadians(view.rotation.toDouble()).toFloat()
        config.fixtureDef.shape = when (config.shape) {
            Shape.CIRCLE -> CircleShape().apply { radius = halfWidth }
            Shape.RECTANGLE -> PolygonShape().apply { setAsBox(halfWidth, halfHeight) }
        }
        return world.createBody(config.bodyDef).apply { createFixture(config.fixtureDef) }
    }

    companion object {
        private const val PIXELS_PER_METRE = 64f
        private val configs = WeakHashMap<View, PhysicsConfig>()

        /** The body a view gets; a view without one is a dynamic rectangle. */
        fun setPhysicsConfig(view: View, config: PhysicsConfig) {
            configs[view] = config
        }
    }
}

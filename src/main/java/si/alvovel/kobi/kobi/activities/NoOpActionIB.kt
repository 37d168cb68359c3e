/*
 * A no-argument function object whose invocation does nothing, usable as a callback.
 */
package si.alvovel.kobi.kobi.activities

internal object NoOpActionIB : () -> Unit {
    override fun invoke() {}
}

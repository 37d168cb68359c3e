/*
 * Passed in place of a () -> Unit when the caller needs no follow-up.
 */
package app.firestore

/**
 * An empty callback
 */
object EmptyCallbackC : () -> Unit {
    override fun invoke() {
        doNothing()
    }

    fun doNothing() {

    }

}

/*
 * Fills a required () -> Unit slot where no follow-up action is wanted.
 */
package app.firestore

/**
 * An empty callback
 */
object EmptyCallbackA : () -> Unit {
    override fun invoke() {
        doNothing()
    }

    fun doNothing() {

    }

}

package si.alvovel.kobi.kobi.activities

/**
 * Passed as a save callback below, so that outcome triggers nothing.
 */
internal object NoOpActionDB : () -> Unit {
    override fun invoke() {}
}

package si.alvovel.kobi.kobi.activities

/**
 * The onError that LicenseDocumentCoroutine gives saveLocalUser: a failed save triggers nothing.
 */
internal object NoOpActionDB : () -> Unit {
    override fun invoke() {}
}

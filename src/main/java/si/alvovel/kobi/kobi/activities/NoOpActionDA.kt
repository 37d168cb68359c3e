package si.alvovel.kobi.kobi.activities

/**
 * The onSuccess that LicenseDocumentCoroutine gives saveLocalUser: a successful save triggers nothing.
 */
internal object NoOpActionDA : () -> Unit {
    override fun invoke() {}
}

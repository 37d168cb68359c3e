package si.alvovel.kobi.kobi.utils.misc

import z3.a_2

/**
 * Subclass keeps the generic type so the settings parse binds correctly.
 */
internal class AzureTtsSettingsType : a_2<RemoteConfigService.AzureTTSSettings>()

/*
 * Gson type token for parsing the azure_tts_settings JSON into AzureTTSSettings.
 */
package si.alvovel.kobi.kobi.utils.misc

import com.google.gson.reflect.TypeToken

internal class AzureTtsSettingsType : TypeToken<RemoteConfigService.AzureTTSSettings>()

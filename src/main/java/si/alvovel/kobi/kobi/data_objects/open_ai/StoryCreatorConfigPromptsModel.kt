/*
 * Gson-mapped config pairing an enable flag with a prompt for each of four language codes, looked
 * up by code through two matching when branches.
 */
package si.alvovel.kobi.kobi.data_objects.open_ai

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class StoryCreatorConfigPromptsModel(
    @SerializedName("en_enabled")
    var en_enabled: Boolean = true,
    @SerializedName("sl_enabled")
    var sl_enabled: Boolean = false,
    @SerializedName("nl_enabled")
    var nl_enabled: Boolean = true,
    @SerializedName("es_enabled")
    var es_enabled: Boolean = true,
    @SerializedName("en_prompt")
    var en_prompt: String = "",
    @SerializedName("sl_prompt")
    var sl_prompt: String = "",
    @SerializedName("nl_prompt")
    var nl_prompt: String = "",
    @SerializedName("es_prompt")
    var es_prompt: String = ""
) {
    /**
     * Unknown codes such as "de" return an empty string, the same as an unset prompt, so callers
     * cannot tell the two apart.
     */
    fun getPromptByLanguage(language: String): String = when (language) {
        "en" -> en_prompt
        "sl" -> sl_prompt
        "nl" -> nl_prompt
        "es" -> es_prompt
        else -> ""
    }

    /**
     * Unknown codes count as disabled, so only en, sl, nl or es can return true.
     */
    fun isEnabledForLanguage(language: String): Boolean = when (language) {
        "en" -> en_enabled
        "sl" -> sl_enabled
        "nl" -> nl_enabled
        "es" -> es_enabled
        else -> false
    }
}

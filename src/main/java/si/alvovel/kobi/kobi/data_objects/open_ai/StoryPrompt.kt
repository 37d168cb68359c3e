/*
 * Holds story prompt translations as a string-to-string map, empty by default.
 */
package si.alvovel.kobi.kobi.data_objects.open_ai

import androidx.annotation.Keep

@Keep
data class StoryPrompt (
    var translations: Map<String, String> = emptyMap()
)

/*
 * Gson type token that lets getBookCreatorConfigPrompts deserialize the prompts JSON into
 * StoryCreatorConfigPromptsModel.
 */
package si.alvovel.kobi.kobi.utils.misc

import si.alvovel.kobi.kobi.data_objects.open_ai.StoryCreatorConfigPromptsModel
import com.google.gson.reflect.TypeToken

internal class StoryCreatorConfigPromptsType : TypeToken<StoryCreatorConfigPromptsModel>()

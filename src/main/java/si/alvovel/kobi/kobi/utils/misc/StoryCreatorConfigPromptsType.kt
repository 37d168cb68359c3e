package si.alvovel.kobi.kobi.utils.misc

import si.alvovel.kobi.kobi.data_objects.open_ai.StoryCreatorConfigPromptsModel
import z3.a_2

/**
 * Subclass keeps the generic type for parsing the creator prompts.
 */
internal class StoryCreatorConfigPromptsType : a_2<StoryCreatorConfigPromptsModel>()

package si.alvovel.kobi.kobi.utils.misc

import si.alvovel.kobi.kobi.data_objects.open_ai.StoryCreatorConfigModel
import z3.a_2

/**
 * Subclass keeps the generic type for parsing the creator config.
 */
internal class StoryCreatorConfigType : a_2<StoryCreatorConfigModel>()

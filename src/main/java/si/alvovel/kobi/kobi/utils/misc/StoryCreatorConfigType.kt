/*
 * Gson type token that lets getBookCreatorConfig deserialize the book_creator_config JSON into
 * StoryCreatorConfigModel.
 */
package si.alvovel.kobi.kobi.utils.misc

import si.alvovel.kobi.kobi.data_objects.open_ai.StoryCreatorConfigModel
import com.google.gson.reflect.TypeToken

internal class StoryCreatorConfigType : TypeToken<StoryCreatorConfigModel>()

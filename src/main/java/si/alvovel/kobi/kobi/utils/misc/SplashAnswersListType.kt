/*
 * Gson type token that keeps the generic List element type for parsing splash_answers.
 */
package si.alvovel.kobi.kobi.utils.misc

import com.google.gson.reflect.TypeToken

internal class SplashAnswersListType : TypeToken<List<RemoteConfigService.SplashAnswers>>()

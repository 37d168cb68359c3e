/*
 * Gson type token used by getSplashQuestion to parse the splash_question JSON.
 */
package si.alvovel.kobi.kobi.utils.misc

import com.google.gson.reflect.TypeToken

internal class SplashQuestionType : TypeToken<RemoteConfigService.SplashQuestion>()

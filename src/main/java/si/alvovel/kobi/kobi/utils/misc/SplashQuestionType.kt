package si.alvovel.kobi.kobi.utils.misc

import z3.a_2

/**
 * Subclass keeps the generic type for parsing the splash question.
 */
internal class SplashQuestionType : a_2<RemoteConfigService.SplashQuestion>()

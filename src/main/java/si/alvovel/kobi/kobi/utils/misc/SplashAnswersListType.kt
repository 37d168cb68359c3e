package si.alvovel.kobi.kobi.utils.misc

import z3.a_2

/**
 * Subclass keeps the List element type so items bind as SplashAnswers.
 */
internal class SplashAnswersListType : a_2<List<RemoteConfigService.SplashAnswers>>()

package app.dispatch;

import coroutines.Delay;
import coroutines.MainCoroutineDispatcher;

/**
 * isMissing recognises a fallback by this type on getImmediate().
 */
abstract class MissingMainDispatcher extends MainCoroutineDispatcher implements Delay {
}

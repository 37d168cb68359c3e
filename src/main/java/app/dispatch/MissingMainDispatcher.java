/*
 * Abstract main dispatcher with Delay; isMissing tests for this type.
 */
package app.dispatch;

import kotlinx.coroutines.Delay;
import kotlinx.coroutines.MainCoroutineDispatcher;

abstract class MissingMainDispatcher extends MainCoroutineDispatcher implements Delay {
}

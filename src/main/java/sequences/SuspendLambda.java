/*
 * Base for suspending lambdas taking one value and a continuation.
 */
package sequences;

import kotlin.coroutines.Continuation;

public abstract class SuspendLambda {
   public abstract Object invoke(Object value, Continuation continuation);
}

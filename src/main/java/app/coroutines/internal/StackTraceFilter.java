/*
 * Declares two abstract hooks: a traceability test and a conversion to a continuation array.
 */
package app.coroutines.internal;

import kotlin.coroutines.Continuation;

public abstract class StackTraceFilter {

    public abstract boolean isTraceable(Object throwable);

    public abstract Continuation[] toElements(Object continuation);
}

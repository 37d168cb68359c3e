/*
 * Holds one shared zero-length continuation array for callers that need an empty result.
 */
package app.coroutines.internal;

import kotlin.coroutines.Continuation;

public abstract class CoroutineArrays {
    public static final Continuation[] emptyArray = new Continuation[0];
}

/*
 * Rethrows the given abort exception when its owner field is not this very owner object; otherwise
 * it returns normally.
 */
package app.coroutines.internal;

import kotlinx.coroutines.flow.internal.AbortFlowException;

public abstract class AbortFlowUtils {
    public static final void checkOwnership(AbortFlowException exception, Object owner) {
        if(exception.owner != owner) {
            throw exception;
        }
    }
}

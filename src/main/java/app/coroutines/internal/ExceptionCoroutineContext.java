/*
 * Pairs a throwable with a wrapped coroutine context. Every context operation is forwarded
 * unchanged to the wrapped context, and the throwable is reachable only through the public field.
 */
package app.coroutines.internal;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class ExceptionCoroutineContext implements CoroutineContext {
    public final Throwable exception;
    private final CoroutineContext delegate;

    public ExceptionCoroutineContext(Throwable exception, CoroutineContext delegate) {
        this.exception = exception;
        this.delegate = delegate;
    }

    @Override
    public CoroutineContext plus(CoroutineContext coroutineContext) {
        // Combining returns the delegate's result directly, so this wrapper and its exception are
        // not put around it.
        return this.delegate.plus(coroutineContext);
    }

    @Override
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        return this.delegate.get(key);
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        return this.delegate.minusKey(key);
    }

    @Override
    public Object fold(Object initial, Function2 operation) {
        return this.delegate.fold(initial, operation);
    }
}

/*
 * Runs handlers for elements that were not delivered and wraps any exception they throw in an
 * UndeliveredElementException. wrapOnUndelivered returns a one-argument function that reports
 * handler failures to the coroutine context's exception handling. callUndeliveredHandlerSafely
 * lets callers collect failures from several elements into one exception.
 */
package app.dispatch;

import kotlinx.coroutines.internal.UndeliveredElementException;

import kotlin.jvm.internal.Lambda;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandlerKt;

import kotlin.jvm.functions.Function1;

import kotlin.ExceptionsKt;
import kotlin.Unit;

public abstract class UndeliveredElements {

  public static final Function1 wrapOnUndelivered(Function1 handler, Object value, CoroutineContext context) {
    // invoked with the cancellation cause; reports handler failures to the context
    final class UndeliveredHandler extends Lambda implements Function1 {
      UndeliveredHandler() {
        super(1);
      }

      /**
       * The cause is not passed on; only the captured value reaches the handler.
       */
      public final void handle(Throwable cause) {
        UndeliveredElements.callUndeliveredHandler(handler, value, context);
      }

      @Override
      public Object invoke(Object cause) {
        handle((Throwable) cause);
        return Unit.INSTANCE;
      }
    }
    return new UndeliveredHandler();
  }

  public static final void callUndeliveredHandler(Function1 handler, Object value, CoroutineContext context) {
    UndeliveredElementException undeliveredElementException = callUndeliveredHandlerSafely(handler, value, null);
    if (undeliveredElementException != null) {
      CoroutineExceptionHandlerKt.handleCoroutineException(context, undeliveredElementException);
    }
  }

  public static final UndeliveredElementException callUndeliveredHandlerSafely(Function1 handler, Object value, UndeliveredElementException exception) {
    try {
      handler.invoke(value);
    } catch (Throwable cause) {
      // Starting from null, the first failure creates a new exception. Later failures are added to
      // it as suppressed, unless the thrown cause is the one it already wraps.
      if (exception == null || exception.getCause() == cause) {
        return new UndeliveredElementException("Exception in undelivered element handler for " + value, cause);
      }
      ExceptionsKt.addSuppressed(exception, cause);
    }
    return exception;
  }

  public static UndeliveredElementException callUndeliveredHandlerSafely$default(Function1 handler, Object value, UndeliveredElementException exception, int mask, Object unused) {
    // Mask 2 starts with no collected exception.
    return callUndeliveredHandlerSafely(handler, value, (mask & 2) != 0 ? null : exception);
  }
}

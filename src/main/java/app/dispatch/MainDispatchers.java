/*
 * Helpers for building the main dispatcher. tryCreateDispatcher calls a factory, and the
 * missing-dispatcher path throws either the given cause or an IllegalStateException that names the
 * absent module.
 */
package app.dispatch;

import kotlinx.coroutines.MainCoroutineDispatcher;

import java.util.List;

import kotlin.KotlinNothingValueException;

public abstract class MainDispatchers {

  static final MissingMainDispatcher createMissingDispatcher(Throwable cause, String errorHint) {
    try {
      if (cause != null) {
        throw cause;
      }
      throwMissingMainError();
      throw new KotlinNothingValueException();
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  static MissingMainDispatcher createMissingDispatcher$default(Throwable cause, String errorHint, int mask, Object unused) {
    // Each mask bit nulls one argument: mask 2 keeps cause and drops errorHint, and mask 3 drops
    // both.
    return createMissingDispatcher((mask & 1) != 0 ? null : cause, (mask & 2) != 0 ? null : errorHint);
  }

  public static final boolean isMissing(MainCoroutineDispatcher dispatcher) {
    // Checks the immediate variant, so a dispatcher counts as missing when its immediate form is a
    // MissingMainDispatcher.
    return dispatcher.getImmediate() instanceof MissingMainDispatcher;
  }

  public static final Void throwMissingMainError() {
    throw new IllegalStateException("Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'");
  }

  public static final MainCoroutineDispatcher tryCreateDispatcher(MainDispatcherFactory factory, List allFactories) {
    MainCoroutineDispatcher dispatcher;
    try {
      dispatcher = factory.createDispatcher(allFactories);
    } catch (Throwable cause) {
      // A factory failure reaches createMissingDispatcher, which rethrows it unchanged to the
      // caller.
      dispatcher = createMissingDispatcher(cause, factory.getHintName());
    }
    return dispatcher;
  }

  // rethrows any Throwable without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}

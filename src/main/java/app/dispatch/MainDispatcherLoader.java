/*
 * Finds the main coroutine dispatcher once, when the class initializes, by loading every
 * MainDispatcherFactory through ServiceLoader and asking the one with the highest priority to
 * create it. If there is no factory or creation fails, the missing-dispatcher helpers throw, so
 * the error comes out of class initialization.
 */
package app.dispatch;

import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.internal.SystemPropsKt;

import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

import kotlin.sequences.SequencesKt;

public final class MainDispatcherLoader {
  public static final MainDispatcherLoader instance = new MainDispatcherLoader();
  public static final MainCoroutineDispatcher dispatcher;

  static {
    // result unused; factories are always loaded through ServiceLoader
    SystemPropsKt.systemProp("kotlinx.coroutines.fast.service.loader", true);
    // Runs in the static initializer, so dispatcher is set exactly once, before any reader sees
    // it.
    dispatcher = instance.loadMainDispatcher();
  }

  private MainDispatcherLoader() {
  }

  private final MainCoroutineDispatcher loadMainDispatcherUnused() {
    return null;
  }

  private final MainCoroutineDispatcher loadMainDispatcher() {
    MainCoroutineDispatcher result;
    try {
      List factories = SequencesKt.toList(SequencesKt.asSequence(
          ServiceLoader.load(MainDispatcherFactory.class, MainDispatcherFactory.class.getClassLoader()).iterator()));

      // pick the factory with the highest load priority; the first one wins on ties
      Iterator iterator = ((Iterable) factories).iterator();
      Object factory;
      if (!iterator.hasNext()) {
        factory = null;
      } else {
        factory = iterator.next();
        if (iterator.hasNext()) {
          // With priorities 1, 3, 3 the second factory is selected, because only a strictly
          // greater value replaces the current pick.
          int maxPriority = ((MainDispatcherFactory) factory).getLoadPriority();
          do {
            Object candidate = iterator.next();
            int priority = ((MainDispatcherFactory) candidate).getLoadPriority();
            if (maxPriority < priority) {
              factory = candidate;
              maxPriority = priority;
            }
          } while (iterator.hasNext());
        }
      }

      MainDispatcherFactory selected = (MainDispatcherFactory) factory;
      if (selected != null) {
        result = MainDispatchers.tryCreateDispatcher(selected, factories);
        if (result != null) {
          return result;
        }
      }
      // Mask 3 nulls both the cause and the hint. This call throws, and the catch below receives
      // that exception and rethrows it.
      result = MainDispatchers.createMissingDispatcher$default(null, null, 3, null);
    } catch (Throwable cause) {
      result = MainDispatchers.createMissingDispatcher$default(cause, null, 2, null);
    }
    return result;
  }
}

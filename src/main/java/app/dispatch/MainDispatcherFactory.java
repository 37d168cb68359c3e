package app.dispatch;

import kotlinx.coroutines.MainCoroutineDispatcher;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * [MainDispatcherFactory] instances are loaded through [ServiceLoader] by [MainDispatcherLoader]
 * to instantiate the main [MainCoroutineDispatcher].
 */
public interface MainDispatcherFactory {
  /**
   * Higher values win when several factories are found. On a tie the first one loaded is kept.
   */
  public int getLoadPriority();

  public MainCoroutineDispatcher createDispatcher(List<? extends MainDispatcherFactory> allFactories)
      throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException;

  public String getHintName();
}

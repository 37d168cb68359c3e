package app.random;

import kotlin.jvm.internal.Intrinsics;

import java.util.Random;

/**
 * An implementation of the [RandomBase] engine that keeps one [java.util.Random] instance per thread and
 * implements the full API of [Random2] based on it.
 */
public final class PerThreadRandom extends RandomBase {
   private final ThreadLocal randomHolder = ThreadLocal.withInitial(Random::new);

   @Override
   public Random getRandom() {
      // Fetched on every call, so each thread draws from its own generator and they never contend
      // on a shared seed.
      Object random = this.randomHolder.get();
      // A null from the thread-local fails here with a NullPointerException rather than later
      // inside RandomBase.
      Intrinsics.checkNotNullExpressionValue(random, "get(...)");
      return (Random)random;
   }
}

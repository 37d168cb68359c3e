package app.random;

import kotlin.random.RandomKt;

import java.util.Random;

/**
 * An engine that takes a random number generator [Random] as an inner implementation detail,
 * and implements the full API of [Random2] based on it.
 */
public abstract class RandomBase extends Random2 {
   @Override
   public int nextBits(int bitCount) {
      // Only the high bits of the platform's 32-bit value are kept, because the upper bits of
      // java.util.Random output are the better-distributed ones.
      return RandomKt.takeUpperBits(getRandom().nextInt(), bitCount);
   }

   @Override
   public int nextInt2() {
      return getRandom().nextInt();
   }

   @Override
   public int nextIntUntil(int until) {
      return getRandom().nextInt(until);
   }

   /**
    * Every draw goes through this generator, so subclasses decide whether it is shared, per-thread
    * or seeded.
    */
   public abstract Random getRandom();
}

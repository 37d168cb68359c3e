package app.random;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.random.RandomKt;

import java.io.Serializable;

public abstract class Random2 {
   /** Returns a random integer, uniformly distributed in the range from [from] (inclusive) to [until] (exclusive),
    * from this random number generator's sequence.
    */
   public int nextIntInRange(int from, int until) {
      RandomKt.checkRangeBounds(from, until);

      // This can overflow. For example, from = -2^31 and until = 2^31 - 1 give -1, and from =
      // -2^31, until = 0 give Integer.MIN_VALUE.
      var range = until - from;
      // Integer.MIN_VALUE stands for a range of exactly 2^31, which is still a power of two and
      // takes the fast path.
      if (range > 0 || range == Integer.MIN_VALUE) {
         // Specialized positive `range` case
         int n = range;
         // This is true only for a power of two. For example, n = 8 gives -8 & 8 = 8, so exactly
         // log2(n) random bits cover the range with no bias.
         if ((-n & n) == n) {
            int nBits = RandomKt.fastLog2(n);
            return from + this.nextBits(nBits);
         }

         while(true) {
            // The shift keeps 31 non-negative bits, so the remainder below is never negative.
            int bits = this.nextInt2() >>> 1;
            int v = bits % n;
            // This rejects the last partial block of values, where the sum overflows past
            // Integer.MAX_VALUE. Without it, small remainders would come up slightly more often
            // than large ones.
            if (bits - v + (n - 1) >= 0) {
               return from + v;
            }
         }
      } else {
         // An overflowed negative range is wider than int can express, so whole ints are drawn
         // until one falls inside [from, until).
         int r;
         do {
            r = this.nextInt2();
         } while(!(from <= r) || !(r < until));

         return r;
      }

   }
   /**
    * Returns an [Int] number whose [bitCount] upper bits come from the random number generator.
    */
   public abstract int nextBits(int bitCount);
   /**
    * Returns a random [Int] from the generator.
    */
   public abstract int nextInt2();
   /**
    * Returns a random non-negative [Int] number less than the specified [until] bound
    * from this random number generator's sequence.
    */
   public abstract int nextIntUntil(int until);

   public static final Random2 getPlatformRandom() {
      return platformRandom;
   }

   public static final Random2.DefaultRandom defaultRandom = new Random2.DefaultRandom((DefaultConstructorMarker)null);
   private static final Random2 platformRandom;

   static {
      // This is resolved once, when the class is loaded. Every DefaultRandom call delegates to it.
      platformRandom = new PerThreadRandom();
   }

   /**
    * Default random number generator that forwards every call to the platform random.
    */
   public static final class DefaultRandom extends Random2 implements Serializable {
      /**
       * The serialized form carries no state and is swapped for a marker object.
       */
      private final Object writeReplace() {
         return Random2.DefaultRandom.Serialized.instance;
      }

      @Override
      public int nextBits(int bitCount) {
         return Random2.getPlatformRandom().nextBits(bitCount);
      }

      @Override
      public int nextInt2() {
         return Random2.getPlatformRandom().nextInt2();
      }

      @Override
      public int nextIntUntil(int until) {
         return Random2.getPlatformRandom().nextIntUntil(until);
      }

      @Override
      public int nextIntInRange(int from, int until) {
         return Random2.getPlatformRandom().nextIntInRange(from, until);
      }

      private DefaultRandom() {
      }

      /**
       * The marker parameter exists only to reach the private constructor from outside the class.
       */
      public DefaultRandom(DefaultConstructorMarker marker) {
         this();
      }

      private static final class Serialized implements Serializable {
         private static final long serialVersionUID = 0L;
         public static final Random2.DefaultRandom.Serialized instance = new Random2.DefaultRandom.Serialized();

         /**
          * On deserialization this hands back the shared defaultRandom, so only one instance ever
          * exists.
          */
         private final Object readResolve() {
            return Random2.defaultRandom;
         }
      }
   }
}

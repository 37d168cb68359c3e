/*
 * Lazily skips the first count elements of another sequence. drop and take fold into one wrapper
 * over the same source when the summed counts fit in an int. The iterator discards elements only
 * on the first hasNext or next call, so an unread sequence consumes nothing from its source.
 */
package sequences;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.sequences.DropTakeSequence;
import kotlin.sequences.Sequence;
import kotlin.sequences.SubSequence;
import kotlin.sequences.TakeSequence;

import java.util.Iterator;

public final class DropSequence implements Sequence, DropTakeSequence {
   private final Sequence sequence;
   private final int count;

   public DropSequence(Sequence sequence, int count) {
      Intrinsics.checkNotNullParameter(sequence, "sequence");
      this.sequence = sequence;
      this.count = count;
      // A negative count throws IllegalArgumentException. A count of zero passes every element
      // through.
      if (count < 0) {
         throw new IllegalArgumentException("count must be non-negative, but was " + count + ".");
      }

   }

   public static final int getCount(DropSequence dropSequence) {
      return dropSequence.count;
   }

   public static final Sequence getSequence(DropSequence dropSequence) {
      return dropSequence.sequence;
   }

   @Override
   public Sequence drop(int n) {
      // A negative sum means the counts overflowed, so this sequence is wrapped instead of merged.
      int newCount = this.count + n;
      return newCount < 0 ? new DropSequence(this, n) : new DropSequence(this.sequence, newCount);
   }

   @Override
   public Sequence take(int n) {
      // Dropping 3 then taking 4 gives a SubSequence over the source from index 3 to 7. If 3 + n
      // overflows, this sequence is wrapped in a TakeSequence instead.
      int end = this.count + n;
      return end < 0 ? new TakeSequence(this, n) : new SubSequence(this.sequence, this.count, end);
   }

   @Override
   public Iterator iterator() {
      final class DropIterator implements Iterator, KMappedMarker {
         /**
          * Counts down as source elements are discarded. Once it reaches zero, later skipRemaining
          * calls return at once.
          */
         private int remaining = DropSequence.getCount(DropSequence.this);
         private final Iterator iterator = DropSequence.getSequence(DropSequence.this).iterator();

         private final void skipRemaining() {
            while(true) {
               // Stops early when the source runs out, so dropping more than the source length
               // yields an empty iterator.
               if (this.remaining > 0 && this.iterator.hasNext()) {
                  this.iterator.next();
                  --this.remaining;
                  continue;
               }

               return;
            }
         }

         @Override
         public boolean hasNext() {
            this.skipRemaining();
            return this.iterator.hasNext();
         }

         @Override
         public Object next() {
            this.skipRemaining();
            return this.iterator.next();
         }

         @Override
         public void remove() {
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
         }
      }
      return new DropIterator();
   }
}

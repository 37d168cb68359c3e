/*
 * Lazily applies a function to every element of another sequence. Each iterator() call opens a new
 * source iterator. The transformer runs only inside next, once per element read, so hasNext never
 * invokes it and elements that are never read are never transformed.
 */
package sequences;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

import java.util.Iterator;

public final class TransformingSequence implements Sequence {
   private final Sequence sequence;
   private final Function1 transformer;

   public TransformingSequence(Sequence sequence, Function1 transformer) {
      Intrinsics.checkNotNullParameter(sequence, "sequence");
      Intrinsics.checkNotNullParameter(transformer, "transformer");
      this.sequence = sequence;
      this.transformer = transformer;
   }

   /**
    * These static accessors let the local iterator class read the private fields.
    */
   public static final Sequence getSequence(TransformingSequence transformingSequence) {
      return transformingSequence.sequence;
   }

   public static final Function1 getTransformer(TransformingSequence transformingSequence) {
      return transformingSequence.transformer;
   }

   @Override
   public Iterator iterator() {
      final class TransformingIterator implements Iterator, KMappedMarker {
         private final Iterator iterator = TransformingSequence.getSequence(TransformingSequence.this).iterator();

         @Override
         public boolean hasNext() {
            return this.iterator.hasNext();
         }

         @Override
         public Object next() {
            // Exceptions from the source or the transformer reach the caller. Results are not
            // cached, so each traversal calls the transformer again.
            return TransformingSequence.getTransformer(TransformingSequence.this).invoke(this.iterator.next());
         }

         @Override
         public void remove() {
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
         }
      }
      return new TransformingIterator();
   }
}

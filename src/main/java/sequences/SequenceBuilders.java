/*
 * Creates iterators and sequences driven by a suspending block. iterator makes a
 * SequenceBuilderIterator and stores, as its next step, an unstarted coroutine of block whose
 * receiver and completion are that iterator. sequence builds a new such iterator on each
 * iterator() call.
 */
package sequences;

import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

import java.util.Iterator;

abstract class SequenceBuilders {
   public static Iterator iterator(Function2 block) {
      Intrinsics.checkNotNullParameter(block, "block");
      final SequenceBuilderIterator iterator = new SequenceBuilderIterator();
      iterator.setNextStep(IntrinsicsKt.createCoroutineUnintercepted(block, iterator, iterator));
      return iterator;
   }

   public static Sequence sequence(final Function2 block) {
      Intrinsics.checkNotNullParameter(block, "block");
      return new Sequence() {
         @Override
         public Iterator iterator() {
            return SequencesKt.iterator(block);
         }
      };
   }
}

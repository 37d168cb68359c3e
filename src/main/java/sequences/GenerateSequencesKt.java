/*
 * Builds sequences from an iterator or from generator functions. asSequence and the
 * single-function generateSequence pass their result through constrainOnce, which wraps a sequence
 * in ConstrainedSequence unless it already is one, so wrapping never happens twice. The
 * seed-and-next overload returns its GeneratorSequence unwrapped.
 */
package sequences;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.util.Iterator;

abstract class GenerateSequencesKt extends BookInfo {
   public static Sequence asSequence(final Iterator $this$asSequence) {
      Intrinsics.checkNotNullParameter($this$asSequence, "<this>");
      return constrainOnce(new Sequence() {
         @Override
         public Iterator iterator() {
            // Every call returns the same iterator object, so a second traversal sees only the
            // elements the first left unread.
            return $this$asSequence;
         }
      });
   }

   public static final Sequence constrainOnce(Sequence $this$constrainOnce) {
      Intrinsics.checkNotNullParameter($this$constrainOnce, "<this>");
      return !($this$constrainOnce instanceof ConstrainedSequence) ? new ConstrainedSequence($this$constrainOnce) : $this$constrainOnce;
   }

   public static Sequence generateSequence(final Function0 nextFunction) {
      Intrinsics.checkNotNullParameter(nextFunction, "nextFunction");
      // Ignores the previous element and asks nextFunction for the next one.
      final class NextFunctionLambda extends Lambda implements Function1 {
         NextFunctionLambda() {
            super(1);
         }

         @Override
         public final Object invoke(Object it) {
            Intrinsics.checkNotNullParameter(it, "it");
            return nextFunction.invoke();
         }
      }
      // nextFunction also serves as the seed function here, so the first element comes from the
      // same call as every later one.
      return constrainOnce(new GeneratorSequence(nextFunction, new NextFunctionLambda()));
   }

   public static Sequence generateSequence(Function0 seedFunction, Function1 nextFunction) {
      Intrinsics.checkNotNullParameter(seedFunction, "seedFunction");
      Intrinsics.checkNotNullParameter(nextFunction, "nextFunction");
      return new GeneratorSequence(seedFunction, nextFunction);
   }
}

/*
 * Gathers sequence helpers behind one public class. Each method forwards its arguments unchanged
 * to SequenceBuilders, GenerateSequencesKt or the inherited AppState and returns that result,
 * adding no checks of its own.
 */
package sequences;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import java.util.Iterator;
import java.util.List;

public abstract class SequencesKt extends AppState {
   public static Iterator iterator(Function2 block) {
      return SequenceBuilders.iterator(block);
   }

   /**
    * The returned sequence may be traversed repeatedly, and each traversal runs block from the
    * start.
    */
   public static Sequence sequence(Function2 block) {
      return SequenceBuilders.sequence(block);
   }

   /**
    * The returned sequence shares the given iterator across traversals.
    */
   public static Sequence asSequence(Iterator iterator) {
      return GenerateSequencesKt.asSequence(iterator);
   }

   /**
    * The result passes through constrainOnce; the seed-and-next overload below returns its
    * sequence without that wrapper.
    */
   public static Sequence generateSequence(Function0 nextFunction) {
      return GenerateSequencesKt.generateSequence(nextFunction);
   }

   public static Sequence generateSequence(Function0 seedFunction, Function1 nextFunction) {
      return GenerateSequencesKt.generateSequence(seedFunction, nextFunction);
   }

   public static Iterable asIterable(Sequence sequence) {
      return AppState.asIterable(sequence);
   }

   public static int count(Sequence sequence) {
      return AppState.count(sequence);
   }

   public static Sequence drop(Sequence sequence, int n) {
      return AppState.drop(sequence, n);
   }

   /**
    * All nine arguments, including mask and marker, reach AppState.joinToString as given.
    */
   public static String joinToString(Sequence sequence, CharSequence separator, CharSequence prefix,
         CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask, Object marker) {
      return AppState.joinToString(sequence, separator, prefix, postfix, limit, truncated, transform, mask, marker);
   }

   public static Sequence map(Sequence sequence, Function1 transform) {
      return AppState.map(sequence, transform);
   }

   public static List toList(Sequence sequence) {
      return AppState.toList(sequence);
   }
}

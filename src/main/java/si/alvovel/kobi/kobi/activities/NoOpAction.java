/*
 * Singleton Kotlin Function0 whose invoke returns Unit. The license user dashboard passes it to
 * BillingPromptController as the second callback.
 */
package si.alvovel.kobi.kobi.activities;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

// Callback that does nothing.
final class NoOpAction extends Lambda implements Function0 {
   public static final NoOpAction INSTANCE = new NoOpAction();

   NoOpAction() {
      super(0);
   }

   public final void handle() {
   }

   @Override
   public Object invoke() {
      this.handle();
      return Unit.INSTANCE;
   }
}

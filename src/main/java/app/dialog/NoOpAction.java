/*
 * A shared zero-argument Kotlin function that does nothing and returns Unit, used where a callback
 * is required but no reaction is wanted.
 */
package app.dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoOpAction extends Lambda implements Function0 {

    public static final NoOpAction INSTANCE = new NoOpAction();

    NoOpAction() {
        super(0);
    }

    public void perform() {}

    @Override
    public Object invoke() {
        perform();
        return Unit.INSTANCE;
    }
}

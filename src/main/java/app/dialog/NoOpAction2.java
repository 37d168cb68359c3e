/*
 * A second shared zero-argument Kotlin function that does nothing and returns Unit, passed where a
 * no-op callback is required.
 */
package app.dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoOpAction2 extends Lambda implements Function0 {

    public static final NoOpAction2 INSTANCE = new NoOpAction2();

    NoOpAction2() {
        super(0);
    }

    public void perform() {}

    @Override
    public Object invoke() {
        perform();
        return Unit.INSTANCE;
    }
}

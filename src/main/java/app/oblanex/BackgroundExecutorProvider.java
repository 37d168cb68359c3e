/*
 * Each get call builds a new single-thread executor whose thread comes from
 * BackgroundThreadFactory. Tasks given to one executor therefore run one at a time, in submission
 * order.
 */
package app.oblanex;

import playcore.Checks;
import playcore.InstanceProvider;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackgroundExecutorProvider implements InstanceProvider {
    @Override
    public final Object get() {
        ExecutorService executorService = Executors.newSingleThreadExecutor(new BackgroundThreadFactory());
        Checks.checkNotNull(executorService);
        return executorService;
    }
}

/*
 * Supplies a Service from ServiceModule.createService through a singleton factory that the nested
 * holder class creates on first use. get and the static provider share the same non-null check.
 */
package app.di.holder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ServiceFactory implements Factory {
    public static ServiceFactory getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public Service get() {
        return provideService();
    }

    public static Service provideService() {
        return (Service) Preconditions.checkNotNull(ServiceModule.createService());
    }

    private abstract static class InstanceHolder {
        private static final ServiceFactory instance = new ServiceFactory();
    }
}

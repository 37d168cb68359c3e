/*
 * Supplies a Service from ServiceModule.createOtherService through a singleton factory that the
 * nested holder class creates on first use. get and the static provider both return the module's
 * result after a non-null check.
 */
package app.di.holder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class OtherServiceFactory implements Factory {
    public static OtherServiceFactory getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public Service get() {
        return provideOtherService();
    }

    public static Service provideOtherService() {
        return (Service) Preconditions.checkNotNull(ServiceModule.createOtherService());
    }

    private abstract static class InstanceHolder {
        private static final OtherServiceFactory instance = new OtherServiceFactory();
    }
}

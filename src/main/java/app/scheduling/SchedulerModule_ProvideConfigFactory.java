/*
 * A dependency-injection factory for SchedulerConfig. get resolves a Clock from its provider,
 * passes it to SchedulerModule.config, and hands the result to v4.d_2.c together with a message
 * about a null return. It creates no cached instance of its own.
 */
package app.scheduling;

import a5.SchedulerConfig;

import d5.Clock;

import v4.b_2;

import yd.a_2;

public final class SchedulerModule_ProvideConfigFactory implements b_2<SchedulerConfig> {
    private final a_2<Clock> delegate;

    public SchedulerModule_ProvideConfigFactory(a_2<Clock> delegate) {
        this.delegate = delegate;
    }

    @Override
    public SchedulerConfig get() {
        return provideConfig(delegate.get());
    }

    public static SchedulerModule_ProvideConfigFactory create(a_2<Clock> delegate) {
        return new SchedulerModule_ProvideConfigFactory(delegate);
    }

    public static SchedulerConfig provideConfig(Clock delegate) {
        return v4.d_2.c(SchedulerModule.config(delegate), "Cannot return null from a non-@Nullable @Provides method");
    }
}

/*
 * A dependency-injection factory that supplies the uploader as a ModulesValidator. get resolves a
 * Context, an event store, a SchedulerConfig and a Clock from their providers on each call. It
 * passes them to PushUtils.createUploader, then hands the result to v4.d_2.c with a message about
 * a null return. The static create method only stores the providers. provideUploader does the same
 * work from already-resolved values.
 */
package app.scheduling;

import a5.ModulesValidator;

import a5.SchedulerConfig;

import android.content.Context;

import b5.BadgeManager2;

import d5.Clock;

import v4.b_2;

import yd.a_2;

public final class Uploader_Factory implements b_2<ModulesValidator> {
    private final a_2<Context> contextProvider;
    private final a_2<BadgeManager2> eventStoreProvider;
    private final a_2<SchedulerConfig> configProvider;
    private final a_2<Clock> clockProvider;

    public Uploader_Factory(
            a_2<Context> contextProvider,
            a_2<BadgeManager2> eventStoreProvider,
            a_2<SchedulerConfig> configProvider,
            a_2<Clock> clockProvider) {
        this.contextProvider = contextProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.configProvider = configProvider;
        this.clockProvider = clockProvider;
    }

    /**
     * Each call resolves all four providers again and builds a new uploader.
     */
    @Override
    public ModulesValidator get() {
        return provideUploader(
                contextProvider.get(), eventStoreProvider.get(), configProvider.get(), clockProvider.get());
    }

    public static Uploader_Factory create(
            a_2<Context> contextProvider,
            a_2<BadgeManager2> eventStoreProvider,
            a_2<SchedulerConfig> configProvider,
            a_2<Clock> clockProvider) {
        return new Uploader_Factory(contextProvider, eventStoreProvider, configProvider, clockProvider);
    }

    /**
     * The argument order passed to PushUtils.createUploader is context, event store, config,
     * clock.
     */
    public static ModulesValidator provideUploader(
            Context context, BadgeManager2 eventStore, SchedulerConfig config, Clock clock) {
        return v4.d_2.c(
                PushUtils.createUploader(context, eventStore, config, clock),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}

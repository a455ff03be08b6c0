/*
 * A dependency-injection factory for DefaultScheduler. It keeps one provider for each constructor
 * dependency. Each get call asks every provider for a value and builds a new DefaultScheduler from
 * them, so whether dependencies are shared depends on the providers. The static create method
 * builds the factory, and newInstance lets a scheduler be built directly from already-resolved
 * values. The provider order matches the constructor's parameter order.
 */
package app.scheduling;

import a5.ModulesValidator;

import c5.BadgeManager;

import b5.BadgeManager2;

import u4.BackendRegistry;

import java.util.concurrent.Executor;

import v4.b_2;

import yd.a_2;

public final class DefaultScheduler_Factory implements b_2<DefaultScheduler> {
    private final a_2<Executor> executorProvider;
    private final a_2<BackendRegistry> backendRegistryProvider;
    private final a_2<ModulesValidator> uploaderProvider;
    private final a_2<BadgeManager2> eventStoreProvider;
    private final a_2<BadgeManager> workSchedulerProvider;

    public DefaultScheduler_Factory(
            a_2<Executor> executorProvider,
            a_2<BackendRegistry> backendRegistryProvider,
            a_2<ModulesValidator> uploaderProvider,
            a_2<BadgeManager2> eventStoreProvider,
            a_2<BadgeManager> workSchedulerProvider) {
        this.executorProvider = executorProvider;
        this.backendRegistryProvider = backendRegistryProvider;
        this.uploaderProvider = uploaderProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.workSchedulerProvider = workSchedulerProvider;
    }

    /**
     * This builds a new scheduler on every call and does not cache it. The providers are queried
     * in constructor order.
     */
    @Override
    public DefaultScheduler get() {
        return newInstance(
                executorProvider.get(),
                backendRegistryProvider.get(),
                uploaderProvider.get(),
                eventStoreProvider.get(),
                workSchedulerProvider.get());
    }

    /**
     * This only stores the providers; no dependency is resolved until get is called.
     */
    public static DefaultScheduler_Factory create(
            a_2<Executor> executorProvider,
            a_2<BackendRegistry> backendRegistryProvider,
            a_2<ModulesValidator> uploaderProvider,
            a_2<BadgeManager2> eventStoreProvider,
            a_2<BadgeManager> workSchedulerProvider) {
        return new DefaultScheduler_Factory(
                executorProvider,
                backendRegistryProvider,
                uploaderProvider,
                eventStoreProvider,
                workSchedulerProvider);
    }

    /**
     * This is a plain constructor call, for callers that already hold the five dependencies.
     */
    public static DefaultScheduler newInstance(
            Executor executor,
            BackendRegistry backendRegistry,
            ModulesValidator uploader,
            BadgeManager2 eventStore,
            BadgeManager workScheduler) {
        return new DefaultScheduler(
                executor, backendRegistry, uploader, eventStore, workScheduler);
    }
}

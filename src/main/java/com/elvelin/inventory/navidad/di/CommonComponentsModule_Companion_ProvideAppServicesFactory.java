/*
 * Supplies AppServices by gathering ten dependencies from their providers and passing them to
 * CommonComponentsModule.Companion.provideAppServices. The constructor or create stores the
 * providers, and each get() call asks every provider for an instance in a fixed order and hands
 * them to the static provideAppServices, which rejects a null result. The class keeps no
 * AppServices of its own between calls, so whether one instance is shared or a new one is built
 * each time depends on the providers and on how the caller wraps this factory.
 */
package com.elvelin.inventory.navidad.di;

import com.elvelin.inventory.navidad.AppServices;
import com.elvelin.inventory.navidad.a11.config.A11ConfigService;
import com.elvelin.inventory.navidad.a11.dev.A11DevelopmentModeService;
import com.elvelin.inventory.navidad.a11.pps.A11PublisherProvidedSignalsContext;
import com.elvelin.inventory.navidad.a11.privacy.A11PrivacyService;
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.LifecycleTelemetryService;
import com.elvelin.inventory.navidad.core.common.TaskExecutorService;
import com.elvelin.inventory.navidad.o7.services.AdProviderService;
import com.elvelin.inventory.navidad.o7.services.AppContextService;
import com.elvelin.inventory.navidad.o7.services.LegislationService;
import com.elvelin.inventory.navidad.o7.services.PersistenceService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CommonComponentsModule_Companion_ProvideAppServicesFactory implements Factory<AppServices> {
  /**
   * Providers are held instead of instances so that nothing is resolved until get() runs; each
   * field is assigned once in the constructor and never changed afterwards.
   */
  private final Provider<A11ConfigService> configServiceProvider;

  private final Provider<A11PrivacyService> privacyServiceProvider;

  private final Provider<A11DevelopmentModeService> developmentModeServiceProvider;

  private final Provider<PersistenceService> persistenceServiceProvider;

  private final Provider<LegislationService> legislationServiceProvider;

  private final Provider<A11PublisherProvidedSignalsContext> publisherProvidedSignalsContextProvider;

  private final Provider<AdProviderService> adProviderServiceProvider;

  private final Provider<AppContextService> appContextServiceProvider;

  private final Provider<TaskExecutorService> taskExecutorServiceProvider;

  private final Provider<LifecycleTelemetryService> lifecycleTelemetryProvider;

  /**
   * Stores the providers without null checks, so a null provider shows up only later, as a
   * NullPointerException when get() calls it.
   */
  public CommonComponentsModule_Companion_ProvideAppServicesFactory(
      Provider<A11ConfigService> configServiceProvider,
      Provider<A11PrivacyService> privacyServiceProvider,
      Provider<A11DevelopmentModeService> developmentModeServiceProvider,
      Provider<PersistenceService> persistenceServiceProvider,
      Provider<LegislationService> legislationServiceProvider,
      Provider<A11PublisherProvidedSignalsContext> publisherProvidedSignalsContextProvider,
      Provider<AdProviderService> adProviderServiceProvider,
      Provider<AppContextService> appContextServiceProvider,
      Provider<TaskExecutorService> taskExecutorServiceProvider,
      Provider<LifecycleTelemetryService> lifecycleTelemetryProvider) {
    this.configServiceProvider = configServiceProvider;
    this.privacyServiceProvider = privacyServiceProvider;
    this.developmentModeServiceProvider = developmentModeServiceProvider;
    this.persistenceServiceProvider = persistenceServiceProvider;
    this.legislationServiceProvider = legislationServiceProvider;
    this.publisherProvidedSignalsContextProvider = publisherProvidedSignalsContextProvider;
    this.adProviderServiceProvider = adProviderServiceProvider;
    this.appContextServiceProvider = appContextServiceProvider;
    this.taskExecutorServiceProvider = taskExecutorServiceProvider;
    this.lifecycleTelemetryProvider = lifecycleTelemetryProvider;
  }

  @Override
  public AppServices get() {
    // Each call resolves all ten providers left to right, in the same order as the module method's
    // parameters, and then invokes the module method again; if any provider throws, the exception
    // propagates and the module method is not reached.
    return provideAppServices(configServiceProvider.get(), privacyServiceProvider.get(), developmentModeServiceProvider.get(), persistenceServiceProvider.get(), legislationServiceProvider.get(), publisherProvidedSignalsContextProvider.get(), adProviderServiceProvider.get(), appContextServiceProvider.get(), taskExecutorServiceProvider.get(), lifecycleTelemetryProvider.get());
  }

  /**
   * Static alternative to the constructor taking the same ten providers in the same order; it adds
   * no checks and no caching.
   */
  public static CommonComponentsModule_Companion_ProvideAppServicesFactory create(
      Provider<A11ConfigService> configServiceProvider,
      Provider<A11PrivacyService> privacyServiceProvider,
      Provider<A11DevelopmentModeService> developmentModeServiceProvider,
      Provider<PersistenceService> persistenceServiceProvider,
      Provider<LegislationService> legislationServiceProvider,
      Provider<A11PublisherProvidedSignalsContext> publisherProvidedSignalsContextProvider,
      Provider<AdProviderService> adProviderServiceProvider,
      Provider<AppContextService> appContextServiceProvider,
      Provider<TaskExecutorService> taskExecutorServiceProvider,
      Provider<LifecycleTelemetryService> lifecycleTelemetryProvider) {
    return new CommonComponentsModule_Companion_ProvideAppServicesFactory(configServiceProvider, privacyServiceProvider, developmentModeServiceProvider, persistenceServiceProvider, legislationServiceProvider, publisherProvidedSignalsContextProvider, adProviderServiceProvider, appContextServiceProvider, taskExecutorServiceProvider, lifecycleTelemetryProvider);
  }

  /**
   * Lets code that already holds the ten instances obtain AppServices directly, with the same null
   * check as get().
   */
  public static AppServices provideAppServices(A11ConfigService configService,
      A11PrivacyService privacyService, A11DevelopmentModeService developmentModeService,
      PersistenceService persistenceService, LegislationService legislationService,
      A11PublisherProvidedSignalsContext publisherProvidedSignalsContext,
      AdProviderService adProviderService, AppContextService appContextService,
      TaskExecutorService taskExecutorService, LifecycleTelemetryService lifecycleTelemetryService) {
    // checkNotNullFromProvides returns the module's result unchanged when it is non-null and
    // throws a NullPointerException when the provides method returned null, so callers of get()
    // never receive null.
    return Preconditions.checkNotNullFromProvides(CommonComponentsModule.Companion.provideAppServices(configService, privacyService, developmentModeService, persistenceService, legislationService, publisherProvidedSignalsContext, adProviderService, appContextService, taskExecutorService, lifecycleTelemetryService));
  }
}

/*
 * Builds AppServices by pulling ten service instances from injected providers and passing them to
 * the static CommonComponentsModule.provideAppServices. Providers are captured once through the
 * constructor or create; every get() call then resolves them in parameter order and forwards the
 * instances through the static provideAppServices, which turns a null module result into an
 * exception. No result is cached here, so repeated get() calls reach the module method each time
 * unless the surrounding code scopes this factory.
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

public final class CommonComponentsModule_ProvideAppServicesFactory implements Factory<AppServices> {
  /**
   * Each provider field is final and set only by the constructor; holding providers lets every
   * dependency be resolved lazily, at the moment get() is called.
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
   * Assigns the ten providers as given, with no validation; a null argument is accepted here and
   * only fails when get() dereferences it.
   */
  public CommonComponentsModule_ProvideAppServicesFactory(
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
    // Argument expressions are evaluated left to right, so providers are asked in declaration
    // order; an exception from any of them stops the remaining lookups and the module call.
    return provideAppServices(configServiceProvider.get(), privacyServiceProvider.get(), developmentModeServiceProvider.get(), persistenceServiceProvider.get(), legislationServiceProvider.get(), publisherProvidedSignalsContextProvider.get(), adProviderServiceProvider.get(), appContextServiceProvider.get(), taskExecutorServiceProvider.get(), lifecycleTelemetryProvider.get());
  }

  /**
   * Equivalent to calling the constructor with the same arguments in the same order; it only wraps
   * the providers in a new factory.
   */
  public static CommonComponentsModule_ProvideAppServicesFactory create(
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
    return new CommonComponentsModule_ProvideAppServicesFactory(configServiceProvider, privacyServiceProvider, developmentModeServiceProvider, persistenceServiceProvider, legislationServiceProvider, publisherProvidedSignalsContextProvider, adProviderServiceProvider, appContextServiceProvider, taskExecutorServiceProvider, lifecycleTelemetryProvider);
  }

  /**
   * Static entry point for callers that already hold the instances, so AppServices can be obtained
   * without building a factory or any providers.
   */
  public static AppServices provideAppServices(A11ConfigService configService,
      A11PrivacyService privacyService, A11DevelopmentModeService developmentModeService,
      PersistenceService persistenceService, LegislationService legislationService,
      A11PublisherProvidedSignalsContext publisherProvidedSignalsContext,
      AdProviderService adProviderService, AppContextService appContextService,
      TaskExecutorService taskExecutorService, LifecycleTelemetryService lifecycleTelemetryService) {
    // The module's static provideAppServices does the actual construction;
    // checkNotNullFromProvides passes its result through unchanged or throws a
    // NullPointerException if it is null.
    return Preconditions.checkNotNullFromProvides(CommonComponentsModule.provideAppServices(configService, privacyService, developmentModeService, persistenceService, legislationService, publisherProvidedSignalsContext, adProviderService, appContextService, taskExecutorService, lifecycleTelemetryService));
  }
}

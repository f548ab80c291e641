/*
 * Keeps each of the six host-supplied providers in its own field. Every getter returns its field
 * as is, and every setter overwrites it. Nothing is checked or copied, so passing null clears that
 * provider, and setting one kind leaves the others unchanged. The fields are neither volatile nor
 * guarded by a lock. Code that sets a provider on one thread and reads it on another must order
 * those calls itself.
 */
package at.privatra.sdk.bluecodesdk.business.provider;

import at.privatra.sdk.bluecodesdk.public_.provider.BCUiCustomLayoutProvider;
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiCustomNfcProvider;
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiCustomOnboardingProvider;
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiLoadingViewProvider;
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiLocationProvider;
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiSettingsProvider;

public class ProviderRepositoryImpl implements ProviderRepository {
    /**
     * Starts null, and stays null until setCustomNfcProvider stores a reference. The same holds
     * for each of the other five fields.
     */
    private BCUiCustomNfcProvider customNfcProvider;
    private BCUiCustomOnboardingProvider customOnboardingProvider;
    private BCUiCustomLayoutProvider customLayoutProvider;
    private BCUiLoadingViewProvider loadingViewProvider;
    private BCUiLocationProvider locationProvider;
    private BCUiSettingsProvider settingsProvider;

    /**
     * Returns what was last stored. That is null if nothing was set or if null was set.
     */
    @Override public BCUiCustomNfcProvider getCustomNfcProvider() { return customNfcProvider; }
    /**
     * Overwrites any earlier provider without notice. A second set simply replaces the first.
     */
    @Override public void setCustomNfcProvider(BCUiCustomNfcProvider provider) { customNfcProvider = provider; }
    @Override public BCUiCustomOnboardingProvider getCustomOnboardingProvider() { return customOnboardingProvider; }
    @Override public void setCustomOnboardingProvider(BCUiCustomOnboardingProvider provider) { customOnboardingProvider = provider; }
    @Override public BCUiCustomLayoutProvider getCustomLayoutProvider() { return customLayoutProvider; }
    @Override public void setCustomLayoutProvider(BCUiCustomLayoutProvider provider) { customLayoutProvider = provider; }
    @Override public BCUiLoadingViewProvider getLoadingViewProvider() { return loadingViewProvider; }
    @Override public void setLoadingViewProvider(BCUiLoadingViewProvider provider) { loadingViewProvider = provider; }
    @Override public BCUiLocationProvider getLocationProvider() { return locationProvider; }
    @Override public void setLocationProvider(BCUiLocationProvider provider) { locationProvider = provider; }
    @Override public BCUiSettingsProvider getSettingsProvider() { return settingsProvider; }
    /**
     * Like the other setters, this stores the reference itself, so later changes inside the
     * provider object are seen by every reader.
     */
    @Override public void setSettingsProvider(BCUiSettingsProvider provider) { settingsProvider = provider; }
}

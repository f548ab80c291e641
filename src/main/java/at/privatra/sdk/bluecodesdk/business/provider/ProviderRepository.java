/*
 * Declares a getter and setter pair for each of six kinds of host-supplied provider: NFC,
 * onboarding, layout, loading view, location and settings. Callers reach each provider by its own
 * typed accessor, so there is no casting or lookup by key. Each kind is read and written on its
 * own.
 */
package at.privatra.sdk.bluecodesdk.business.provider;

import at.privatra.sdk.bluecodesdk.public_.provider.BCUiCustomLayoutProvider;
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiCustomNfcProvider;
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiCustomOnboardingProvider;
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiLoadingViewProvider;
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiLocationProvider;
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiSettingsProvider;

/**
 * The providers the host app handed in; each is null until set.
 */
public interface ProviderRepository {
    /**
     * Callers must handle a null result, because the host may never supply a provider of this
     * kind.
     */
    BCUiCustomNfcProvider getCustomNfcProvider();
    /**
     * The interface puts no rule on the argument, so whether null is accepted depends on the
     * implementation.
     */
    void setCustomNfcProvider(BCUiCustomNfcProvider provider);
    BCUiCustomOnboardingProvider getCustomOnboardingProvider();
    void setCustomOnboardingProvider(BCUiCustomOnboardingProvider provider);
    BCUiCustomLayoutProvider getCustomLayoutProvider();
    void setCustomLayoutProvider(BCUiCustomLayoutProvider provider);
    BCUiLoadingViewProvider getLoadingViewProvider();
    void setLoadingViewProvider(BCUiLoadingViewProvider provider);
    BCUiLocationProvider getLocationProvider();
    void setLocationProvider(BCUiLocationProvider provider);
    BCUiSettingsProvider getSettingsProvider();
    void setSettingsProvider(BCUiSettingsProvider provider);
}

package at.privatra.sdk.bluecodesdk.public_.provider;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Gives the SDK's screen a custom header and footer; null means there is none.
 */
public interface BCUiCustomLayoutProvider {
    @Nullable
    Fragment getCustomHeader();

    @Nullable
    Fragment getCustomFooter();
}

package at.privatra.sdk.bluecodesdk.injection

import at.privatra.sdk.bluecodesdk.business.SdkKoinContext
import org.koin.core.Koin

/** A Koin component that resolves from the SDK's own container. */
interface KoinComponent : org.koin.core.component.KoinComponent {
    override fun getKoin(): Koin = SdkKoinContext.koin(this)
}

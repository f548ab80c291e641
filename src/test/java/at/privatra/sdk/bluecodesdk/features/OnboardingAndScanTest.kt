/*
 * Robolectric tests of the onboarding web view fragment and the scan fragment. The onboarding
 * helper resets the process, starts Koin, sets a config, loads a start URL and attaches the
 * fragment, then returns its CommonWebView. route feeds one URL to that view's web view client as
 * a request. The tests check which URLs the client handles itself and where it sends them: to the
 * activity, a callback or the fragment manager. The scan test writes a QR code image into a folder
 * named by a system property and expects the scan fragment to report the code's text.
 */
package at.privatra.sdk.bluecodesdk.features

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import at.privatra.sdk.bluecodesdk.business.SdkKoinContext
import at.privatra.sdk.bluecodesdk.business.models.BCUiError
import at.privatra.sdk.bluecodesdk.business.models.BCUiHttpError
import at.privatra.sdk.bluecodesdk.features.scan.BCUiScanFragment
import at.privatra.sdk.bluecodesdk.features.webview.common.CommonWebView
import at.privatra.sdk.bluecodesdk.features.webview.onboarding.OnboardingWebViewCallback
import at.privatra.sdk.bluecodesdk.features.webview.onboarding.OnboardingWebViewFragment
import at.privatra.sdk.bluecodesdk.features.webview.onboarding.OnboardingWebViewFragmentImpl
import at.privatra.sdk.bluecodesdk.injection.DependencyProvider
import at.privatra.sdk.bluecodesdk.public_.models.BCUiConfig
import at.privatra.sdk.bluecodesdk.public_.models.BCUiLanguage
import at.privatra.sdk.bluecodesdk.public_.models.BCUiSdkEnvironment
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.image.BufferedImage
import java.io.File
import java.lang.reflect.Proxy
import java.nio.file.Files
import javax.imageio.ImageIO
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView
import rbi.android.app.AppHarness

@RunWith(RobolectricTestRunner::class)
class OnboardingAndScanTest {
    /**
     * Shadow that records each URL given to loadUrl before the default shadow handles it; only the
     * first test installs it through Config.
     */
    @Implements(WebView::class)
    class RecordingWebView : ShadowWebView() {
        val loaded = mutableListOf<String>()

        @Implementation
        public override fun loadUrl(url: String) {
            loaded += url
            super.loadUrl(url)
        }
    }

    /**
     * setup takes the activity through its start-up lifecycle, so fragments can be added to it at
     * once.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    private fun show(fragment: Fragment) = fragment.also {
        // commitNow attaches the fragment synchronously, so its view exists as soon as show
        // returns.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow()
    }

    private fun onboarding(): CommonWebView {
        AppHarness.resetProcess()
        SdkKoinContext.start(RuntimeEnvironment.getApplication())
        // The single language EN in this config is the language the first test expects the page to
        // be told.
        DependencyProvider.settingsRepository.config = BCUiConfig(BCUiSdkEnvironment.INTEGRATION, null, "app", listOf(BCUiLanguage.EN))
        val fragment = OnboardingWebViewFragment.createInstance()
        assertTrue(fragment is OnboardingWebViewFragmentImpl)
        // The URL is given before the fragment is shown; the first test finds it as the first
        // loaded URL.
        fragment.load("https://o.test/start")
        return show(fragment).requireView() as CommonWebView
    }

    /**
     * The proxy answers every method with the parsed Uri, so it serves getUrl only, and another
     * method called on it would fail on its return type. The Boolean result tells whether the
     * client handled the URL itself.
     */
    private fun route(web: WebView, url: String) = shadowOf(web).webViewClient.shouldOverrideUrlLoading(web,
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, _, _ -> Uri.parse(url) } as WebResourceRequest)

    @Test
    @Config(shadows = [RecordingWebView::class])
    fun onboardingLoadsThePageAndTellsItLanguageAndTheme() {
        val web = onboarding()
        // onPageFinished is called by hand; the page is then sent the language and the theme as
        // javascript URLs, after the start URL itself.
        shadowOf(web).webViewClient.onPageFinished(web, "https://o.test/start")
        assertEquals(listOf("https://o.test/start", "javascript:onNativeLanguageChanged(\"EN\");;", "javascript:onNativeThemeChanged(\"light\");;"),
            Shadow.extract<RecordingWebView>(web).loaded)

        // The allow-resume scheme is swapped for https and opened in an external activity, and the
        // settings record that onboarding may resume.
        assertTrue(route(web, "externalbrowser-allow-resume://help.test/faq"))
        assertEquals("https://help.test/faq", shadowOf(activity).nextStartedActivity.dataString)
        assertTrue(DependencyProvider.settingsRepository.allowResumeOnboarding)
        // The done URL closes onboarding: once the pending transactions run, the fragment is gone.
        assertTrue(route(web, "privatra://done"))
        assertTrue(activity.supportFragmentManager.run { executePendingTransactions(); fragments.isEmpty() })
    }

    @Test
    fun onboardingRoutesUrlsAsWritten() {
        val web = onboarding()
        val seen = mutableListOf<Any>()
        // A custom callback takes over the outcomes, so each routed URL adds its results to seen
        // in order.
        web.callback = object : OnboardingWebViewCallback {
            override fun onClose() { seen += "close" }
            override fun loadExternalBrowser(url: String) { seen += url }
            override fun onError(error: BCUiError) { seen += error }
            override fun onAllowResumeOnboarding(allow: Boolean) { seen += allow }
        }
        // An ordinary https page is left to the web view, so the client returns false and records
        // nothing.
        assertFalse(route(web, "https://o.test/next"))
        listOf("privatra://close", "externalbrowser://help.test/a", "http://o.test/plain",
            "https://play.google.com/store/apps").forEach { assertTrue(route(web, it)) }
        // Four routed URLs give five entries. The false is an allow-resume report, and the plain
        // externalbrowser link becomes https. The http page is reported as BCUiHttpError, and the
        // store link is passed on unchanged.
        assertEquals(listOf("close", false, "https://help.test/a", BCUiHttpError, "https://play.google.com/store/apps"), seen)
    }

    @Test
    fun scanReportsTheCodeInTheCameraFrame() {
        // A 200 by 200 QR code that holds the expected text.
        val matrix = QRCodeWriter().encode("privatra:checkin/42", BarcodeFormat.QR_CODE, 200, 200)
        val image = BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB)
        // Set matrix bits become black pixels, and clear bits become white ones.
        for (x in 0 until 200) for (y in 0 until 200) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
        val folder = Files.createTempDirectory("camera").toFile()
        ImageIO.write(image, "png", File(folder, "frame.png"))
        // The folder is named by this property only while show runs; right after, the property is
        // cleared and the folder deleted. The frame must therefore be read and the code reported
        // during show.
        System.setProperty("standin.camera.dir", folder.path)
        val scanned = mutableListOf<String>()
        show(BCUiScanFragment.createInstance { scanned += it })
        System.clearProperty("standin.camera.dir")
        folder.deleteRecursively()
        // Exactly one result: the code is reported once for the single frame.
        assertEquals(listOf("privatra:checkin/42"), scanned)
    }
}

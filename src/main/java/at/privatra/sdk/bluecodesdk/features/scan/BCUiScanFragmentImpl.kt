/*
 * Opens the camera when the fragment resumes and stops it when the fragment pauses. Each frame is
 * decoded with ZXing, and any decoded text is passed to the callback. Frames without a readable
 * code are dropped without a report.
 */
package at.privatra.sdk.bluecodesdk.features.scan

import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.ReaderException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import standin.camera.Camera

/** Reads codes from the camera's frames while shown and reports each code's text. */
internal class BCUiScanFragmentImpl(codeScannedCallback: (content: String) -> Unit) : BCUiScanFragment(codeScannedCallback) {
    private var camera: Camera? = null

    companion object {
        fun createInstance(codeScannedCallback: (content: String) -> Unit): BCUiScanFragment =
            BCUiScanFragmentImpl(codeScannedCallback)
    }

    override fun onResume() {
        super.onResume()
        // A new camera is opened on every resume. Every frame that holds a code triggers the
        // callback, so the same code can be reported many times.
        camera = Camera.open(requireContext()).also { it.start { frame -> decode(frame)?.let(codeScannedCallback) } }
    }

    override fun onPause() {
        camera?.stop()
        // Nulled so that the next onResume opens a new camera and a second pause makes no call.
        camera = null
        super.onPause()
    }

    private fun decode(frame: Camera.Frame): String? = try {
        // Creates a new reader for each frame. HybridBinarizer turns the frame's luminance into a
        // binary bitmap that the reader searches for any supported format.
        MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(frame.width, frame.height, frame.pixels)))).text
    } catch (e: ReaderException) {
        null
    }
}

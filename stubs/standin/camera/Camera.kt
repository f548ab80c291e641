// Stand-in for the device camera, which a host JVM doesn't have: it hands the scanner one frame
// per image file (PNG, JPEG, ...) in a folder. The folder is the setting `standin.camera.dir`, by
// default `camera/` in the app's files.
package standin.camera

import android.content.Context
import java.io.File
import javax.imageio.ImageIO

class Camera private constructor(private val folder: File) {
    class Frame(val width: Int, val height: Int, val pixels: IntArray)

    @Volatile private var running = false

    companion object {
        fun open(context: Context) = Camera(System.getProperty("standin.camera.dir")?.let(::File) ?: File(context.filesDir, "camera"))
    }

    /** Hands each image in the folder to [onFrame], in name order, until stopped. */
    fun start(onFrame: (Frame) -> Unit) {
        running = true
        for (file in folder.listFiles().orEmpty().sortedBy { it.name }) {
            if (!running) break
            val image = ImageIO.read(file) ?: continue
            onFrame(Frame(image.width, image.height, image.getRGB(0, 0, image.width, image.height, null, 0, image.width)))
        }
    }

    fun stop() {
        running = false
    }
}

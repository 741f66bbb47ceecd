package androidx.activity.compose

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionContext
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.Density
import androidx.lifecycle.compose.LocalLifecycleOwner
import java.io.File
import kotlinx.coroutines.Dispatchers
import org.jetbrains.skia.EncodedImageFormat
import org.robolectric.Shadows.shadowOf

/**
 * Stand-in for androidx.activity.compose.setContent and the window it draws into: the content is
 * composed into a headless ImageComposeScene on the main Looper, with the activity as LocalContext
 * and LocalLifecycleOwner.
 */
fun ComponentActivity.setContent(parent: CompositionContext? = null, content: @Composable () -> Unit) {
    scene?.close()
    // The parent argument is ignored; the real setContent uses it as the parent composition
    // context.
    scene = HeadlessScene {
        CompositionLocalProvider(LocalContext provides this, LocalLifecycleOwner provides this) { content() }
    }
}

/** A phone-sized window (411 x 891 dp) that renders frames, reads the semantics tree, clicks, types and saves a PNG. */
class HeadlessScene(
    width: Int = 1080,
    height: Int = 2340,
    density: Float = 2.625f,
    content: @Composable () -> Unit,
) {
    private val scene = ImageComposeScene(width, height, Density(density), coroutineContext = Dispatchers.Main, content = content)
    private var time = 0L

    /** Runs what the main Looper holds, then draws one frame (16 ms later). */
    fun frame(count: Int = 1) = repeat(count) {
        shadowOf(Looper.getMainLooper()).idle()
        time += 16_000_000
        scene.render(time)
    }

    fun nodes(): List<SemanticsNode> {
        frame()
        val out = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) { out += node; node.children.forEach(::walk) }
        scene.semanticsOwners.forEach { walk(it.rootSemanticsNode) }
        return out
    }

    private fun SemanticsNode.texts(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text) +
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    /** Every text, editable text and content description on screen, in tree order. */
    fun texts(): List<String> = nodes().flatMap { it.texts() }

    fun find(text: String): SemanticsNode? = nodes().firstOrNull { node -> node.texts().any { it == text } }
        ?: nodes().firstOrNull { node -> node.texts().any { it.contains(text) } }

    /** Clicks the node showing the text, or the nearest clickable node that holds it. */
    fun click(text: String) {
        val node = checkNotNull(find(text)) { "No \"$text\" on screen: ${texts()}" }
        val target = generateSequence(node) { it.parent }.firstOrNull { SemanticsActions.OnClick in it.config }
            ?: error("\"$text\" is not clickable")
        target.config[SemanticsActions.OnClick].action!!.invoke()
        frame(3)
    }

    /** Types into the text field showing the label or text. */
    fun type(label: String, text: String) {
        val node = checkNotNull(find(label)) { "No \"$label\" on screen" }
        val field = generateSequence(node) { it.parent }.first { SemanticsActions.SetText in it.config }
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        frame(3)
    }

    fun screenshot(file: File) {
        frame(30)
        file.parentFile?.mkdirs()
        file.writeBytes(scene.render(time).encodeToData(EncodedImageFormat.PNG)!!.bytes)
    }

    fun close() = scene.close()
}

/*
 * Robolectric tests of text input driven by the engine. captureInputSync hands the previewText
 * field to an owner id with its initial text, and edits come back as jniHandleOn events for that
 * id. Filters set by id shape what can be typed. Done, the IME action or the keyboard going away
 * ends the capture with jniHandleOnInputLost, and calls for an id that doesn't own the input have
 * no effect.
 */
package com.evriro.taonga

import android.graphics.Typeface
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.evriro.taonga.host.Engine
import com.evriro.taonga.jni.generated.JnioEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KeyboardTest {
    @get:Rule val game = GameRule()
    private val entry get() = JnioEntry.instance
    private val text get() = game.activity.findViewById<EditText>(R.id.previewText)

    /**
     * Only jniHandleOn events count, so traces and other engine calls don't disturb the order
     * checks.
     */
    private fun inputEvents(mark: Int) = Engine.since(mark).filter { it.startsWith("jniHandleOn") }

    @Test
    fun capturedTextIsTypedThenDoneReleasesTheInput() {
        val mark = Engine.mark()
        entry.captureInputSync(5, "")
        text.append("hi")
        game.activity.findViewById<Button>(R.id.okButton).performClick()

        Engine.await(mark, "jniHandleOnInputLost 5")
        // Capture first reports the empty initial text; Done is sent before Lost.
        assertEquals(
            listOf("jniHandleOnText 5 ", "jniHandleOnText 5 hi", "jniHandleOnInputDone 5", "jniHandleOnInputLost 5"),
            inputEvents(mark),
        )
    }

    @Test
    fun regexFilterKeepsIncludedNotExcludedCharsAndTheirSpans() {
        entry.captureInputSync(5, "")
        // A char is kept when it matches the include set and not the exclude set: a, 6 and c pass;
        // B and the space fail [a-z0-9], and 1 is excluded.
        entry.setRegexSymbolFilterSync(5, "[a-z0-9]", "[0-5]")
        val typed = SpannableString("aB16 c").apply { setSpan(StyleSpan(Typeface.BOLD), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
        text.append(typed)

        assertEquals("a6c", text.text.toString())
        // One bold span is left over the three kept chars.
        assertEquals(1, text.text.getSpans(0, 3, StyleSpan::class.java).size)
    }

    @Test
    fun lengthFilterLimitsUntilMinusOneRemovesIt() {
        entry.captureInputSync(5, "")
        entry.setMaxLengthFilterSync(5, 3)
        text.append("abcdef")
        assertEquals("abc", text.text.toString())
        // Besides the limit, the captured field is plain text with suggestions off.
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, text.inputType)

        // -1 removes the limit, so the next append keeps all three chars.
        entry.setMaxLengthFilterSync(5, -1)
        text.append("def")
        assertEquals("abcdef", text.text.toString())
    }

    @Test
    fun callsForAStaleIdDoNothing() {
        val mark = Engine.mark()
        entry.captureInputSync(5, "")
        // Id 4 doesn't own the input, so its limit and its release have no effect; 5 keeps typing
        // and is never released.
        entry.setMaxLengthFilterSync(4, 1)
        entry.releaseInputSync(4, true)
        text.append("abc")

        Engine.await(mark, "jniHandleOnText 5 abc")
        assertTrue(inputEvents(mark).none { it.startsWith("jniHandleOnInputLost") })
    }

    @Test
    fun secondCaptureReleasesTheFirstOwner() {
        val mark = Engine.mark()
        entry.captureInputSync(5, "one")
        // Capturing for 6 first sends Lost to 5, then the initial text of 6.
        entry.captureInputSync(6, "two")
        text.append("!")

        Engine.await(mark, "jniHandleOnText 6 two!")
        assertEquals(listOf("jniHandleOnText 5 one", "jniHandleOnInputLost 5", "jniHandleOnText 6 two"), inputEvents(mark).take(3))
    }

    @Test
    fun imeDoneActionAndKeyboardGoingAwayReleaseTheInput() {
        val mark = Engine.mark()
        entry.captureInputSync(5, "")
        text.onEditorAction(EditorInfo.IME_ACTION_DONE)
        Engine.await(mark, "jniHandleOnInputLost 5")
        assertTrue("jniHandleOnInputDone 5" in inputEvents(mark))

        entry.captureInputSync(6, "")
        val panel = text.parent as View
        // Dispatches insets with the IME shown or hidden to the panel, the way the system would on
        // a keyboard change.
        fun keyboard(shown: Boolean) = ViewCompat.dispatchApplyWindowInsets(
            panel, WindowInsetsCompat.Builder().setVisible(WindowInsetsCompat.Type.ime(), shown).build(),
        )
        keyboard(true)
        assertEquals(View.VISIBLE, panel.visibility)
        keyboard(false)
        // Hiding the keyboard makes the panel invisible and ends the capture held by 6.
        assertEquals(View.INVISIBLE, panel.visibility)
        Engine.await(mark, "jniHandleOnInputLost 6")
    }
}

/*
 * Binds one native text input at a time to the activity's soft keyboard. currentId names the input
 * that owns the keyboard, and IME text and done events are forwarded only while it is set. Every
 * Sync method runs on the UI thread and acts only if its id still owns the input. The regex and
 * length filters are stored separately and applied together by setInputFilters whenever either one
 * changes or the input is released.
 */
package com.evriro.taonga.jni

import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.Spanned
import com.evriro.taonga.TaongaActivity
import com.evriro.taonga.jni.generated.IJnioFacadeCallbacks

internal class AndroidKeyboardInputDelegate(
    private val activity: TaongaActivity,
) : DelegateBase() {

    /**
     * Null when no native input owns the keyboard.
     */
    private var currentId: Int? = null

    // -1 means no length limit
    private var maxLength = -1
    private var maxLengthFilter: InputFilter? = null
    private var regexSymbolFilter: InputFilter? = null

    override fun registerFacadeCallbacks(callbacks: IJnioFacadeCallbacks) {
        super.registerFacadeCallbacks(callbacks)

        activity.setOnImeTextCallback { text ->
            currentId?.let { callbacks.handleOnText(it, text) }
        }

        activity.setOnInputDoneCallback {
            currentId?.let(callbacks::handleOnInputDone)
            // The done event reaches the owner first; the input is then released and the keyboard
            // hidden, which also sends handleOnInputLost.
            cleanCurrentInput(true)
        }

        activity.setOnKeyboardHiddenCallback {
            // The keyboard is already hidden here, so only the input state is cleared.
            cleanCurrentInput(false)
        }
    }

    fun captureInputSync(id: Int, initialText: String) = activity.runOnUiThread {
        // Any previous owner is released first, so it gets handleOnInputLost before the new id
        // takes over.
        cleanCurrentInput(false)
        currentId = id
        activity.showKeyboardWithText(initialText)
    }

    fun releaseInputSync(id: Int, hideKeyboard: Boolean) = activity.runOnUiThread {
        // Stale ids are ignored, so a late release cannot drop a newer input.
        if (currentId == id) cleanCurrentInput(hideKeyboard)
    }

    fun setRegexSymbolFilterSync(id: Int, regexInclude: String?, regexExclude: String?) = activity.runOnUiThread {
        if (currentId == id) {
            // With both patterns null no filter is installed; otherwise a missing include pattern
            // accepts every char and a missing exclude pattern rejects none.
            regexSymbolFilter =
                if (regexInclude == null && regexExclude == null) null
                else {
                    val reInclude = regexInclude?.let { Regex(it) }
                    val reExclude = regexExclude?.let { Regex(it) }
                    // Each char is tested on its own with matches, so a pattern must match one
                    // whole char: with include [a-z], typing "a1" keeps "a" and drops "1".
                    val accepts = { symbol: Char ->
                        (reInclude?.matches(symbol.toString()) ?: true) && !(reExclude?.matches(symbol.toString()) ?: false)
                    }
                    InputFilter { source, start, end, _, _, _ ->
                        // Keep chars matching the include regex and not matching the exclude regex
                        // For Spanned input the dropped chars are deleted from a styled copy, so
                        // each span stays on the chars it still covers.
                        if (source is Spanned) {
                            val filtered = SpannableStringBuilder(source, start, end)
                            for (i in filtered.indices.reversed()) {
                                if (!accepts(filtered[i])) filtered.delete(i, i + 1)
                            }
                            return@InputFilter filtered
                        } else {
                            return@InputFilter source.subSequence(start, end).toString().filter(accepts)
                        }
                    }
                }
            setInputFilters()
        }
    }

    fun setMaxLengthFilterSync(id: Int, maxLength: Int) = activity.runOnUiThread {
        if (currentId == id) {
            // -1 removes the length limit, and the raw value is also passed to setMaxLengthHint.
            maxLengthFilter =
                if (maxLength == -1) null
                else InputFilter.LengthFilter(maxLength)
            this.maxLength = maxLength
            setInputFilters()
        }
    }

    private fun cleanCurrentInput(hideKeyboard: Boolean) {
        if (hideKeyboard) {
            activity.hideKeyboard()
        }

        // With no active input it only hides the keyboard, so calling it twice reports the loss
        // only once.
        currentId?.let { id ->
            maxLength = -1
            regexSymbolFilter = null
            maxLengthFilter = null

            callbacks.handleOnInputLost(id)
            currentId = null
            setInputFilters()
        }
    }

    private fun setInputFilters() {
        // The regex filter comes before the length filter, so the limit counts only chars that
        // passed symbol filtering.
        val filters = mutableListOf<InputFilter>()

        regexSymbolFilter?.let { filters.add(it) }
        maxLengthFilter?.let { filters.add(it) }

        activity.setMaxLengthHint(maxLength)
        activity.setInputFilters(filters.toTypedArray())
    }
}

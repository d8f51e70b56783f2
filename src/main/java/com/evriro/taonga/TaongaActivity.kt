/*
 * Hosts the game in a BananActivity subclass: it applies the game locale to the context, keeps the
 * splash screen up until isNativePartReadyToDrawFrames is true, and overlays a text-entry panel at
 * the bottom of the content frame. The panel is shown and focused when the soft keyboard appears
 * and hidden when it goes away. Up to API 29 this is detected through the visible display frame,
 * and above that through window insets. Text edits, the done action, keyboard hiding, activity
 * results, post-resume and the back key go to single-slot callbacks, and each setter replaces the
 * previous one. imeText only exists after onCreate has built the panel, so setInputFilters and
 * showKeyboardWithText must come later.
 */
package com.evriro.taonga

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.evriro.banan.BananActivity
import com.evriro.taonga.utils.restart
import com.evriro.taonga.utils.updateWithGameLocale

/**
 * A customized BananActivity.
 *
 * It adds an IME preview panel at the bottom of the content view, listeners for activity
 * results, post-resume and the back key, and restarts the app when created a second time.
 */
class TaongaActivity: BananActivity() {
    /**
     * The splash screen stays visible while this is false, and nothing in this class sets it to
     * true.
     */
    var isNativePartReadyToDrawFrames : Boolean = false

    companion object {
        /**
         * It lives in the companion, so it outlasts a single activity instance for the rest of the
         * process. Once it is set, every later onCreate restarts instead of building the activity.
         */
        var createdOnce = false
    }

    private var onImeTextCallback : ((String) -> Unit)? = null
    private var onInputDoneCallback : (() -> Unit)? = null
    private var onKeyboardHiddenCallback : (() -> Unit)? = null
    /**
     * -1 means no hint is set. Every length is at least -1, so afterTextChanged then always adds
     * the no-suggestions flag.
     */
    private var imeTextMaxLengthHint : Int = -1
    private var activityResultListener: ((Int, Int, Intent?) -> Unit)? = null
    private var postResumeListener: (() -> Unit)? = null
    private lateinit var imeText: EditText
    private var backPressedListener: (() -> Unit)? = null

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase.updateWithGameLocale())
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration) {
        // On API 26 and above, the locale comes only from the context wrapped in
        // attachBaseContext.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            overrideConfiguration.updateWithGameLocale(this)
        }

        super.applyOverrideConfiguration(overrideConfiguration)
    }

    override fun onCreate(state: Bundle?) {
        if (createdOnce) {
            // A second creation restarts the app instead.
            restart(needStartScreen = true, isActivityRestartSameProcess = true)
            // This returns before super.onCreate and setupImePreview, so imeText is never
            // initialized on this instance.
            return
        }

        createdOnce = true

        // Retain the splash screen until the native part is ready.
        val splashScreen = installSplashScreen()
        // The splash stays while this lambda returns true, so it is dismissed only after
        // isNativePartReadyToDrawFrames becomes true.
        splashScreen.setKeepOnScreenCondition { !isNativePartReadyToDrawFrames }

        super.onCreate(state)

        setupImePreview()
    }

    override fun onPostResume() {
        super.onPostResume()
        postResumeListener?.invoke()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // This runs after the base handling. With no listener set, the result is dropped.
        activityResultListener?.invoke(requestCode, resultCode, data)
    }

    // Overriding onKeyUp consumes the back key event.
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // The key is consumed even when no listener is set, so the default back handling never
        // runs through this path.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressedListener?.invoke()
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    private fun setupImePreview()
    {
        val layout = layoutInflater.inflate(R.layout.ime_preview_panel, null) as LinearLayout

        imeText = layout.findViewById<EditText>(R.id.previewText)
        val okButton = layout.findViewById<Button>(R.id.okButton)

        okButton.setOnClickListener {
            onInputDoneCallback?.invoke()
        }

        imeText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Add the no-suggestions flag to the text class once the length hint is reached
                val inputTypeNeeded = if (s.length >= imeTextMaxLengthHint) {
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                } else {
                    InputType.TYPE_CLASS_TEXT
                }
                if (imeText.inputType != inputTypeNeeded) {
                    // Only update the input type when it changes
                    imeText.inputType = inputTypeNeeded
                }

                // This fires for every edit, including the setText in showKeyboardWithText.
                onImeTextCallback?.invoke(s.toString())
            }
        })

        imeText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onInputDoneCallback?.invoke()
                return@setOnEditorActionListener true
            }
            false
        }

        // Both branches capture this flag, so the show and hide steps run only on a change of
        // keyboard state, not on every layout or inset pass.
        var wasImeShown = false

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            val layoutContainer = window.decorView.findViewById<View>(android.R.id.content)

            layoutContainer.viewTreeObserver.addOnGlobalLayoutListener {
                val rect = Rect()

                layoutContainer.getWindowVisibleDisplayFrame(rect)

                val totalHeight = layoutContainer.rootView.height
                // heightDiff is the part of the root view below the visible frame. For example,
                // with a root of 2000 and a rect bottom of 1200, the diff is 800, which exceeds
                // the 300 threshold, so the keyboard counts as shown.
                val heightDiff = totalHeight - rect.bottom

                // The keyboard is treated as shown when it covers more than 15% of the height
                if (heightDiff > totalHeight * 0.15) {
                    if (!wasImeShown) {
                        layout.visibility = View.VISIBLE
                        imeText.requestFocus()
                    }
                    wasImeShown = true
                } else {
                    if (wasImeShown) {
                        imeText.clearFocus()
                        layout.visibility = View.INVISIBLE
                        onKeyboardHiddenCallback?.invoke()
                    }
                    wasImeShown = false
                }

                // adjust the panel when keyboard is up
                val windowInsets = layoutContainer.rootWindowInsets
                val insetTypes = WindowInsetsCompat.Type.navigationBars() or WindowInsetsCompat.Type.statusBars() or
                        WindowInsetsCompat.Type.displayCutout()

                val insets = WindowInsetsCompat.toWindowInsetsCompat(windowInsets).getInsets(
                    insetTypes
                )
                // The bottom padding equals heightDiff, which lifts the panel's content above the
                // keyboard. The side padding keeps it clear of system bars and the cutout.
                layout.setPadding(insets.left, layout.paddingTop, insets.right, heightDiff)
            }
        } else {
            // On API 30 and above, keyboard visibility is read directly from the ime inset type.
            ViewCompat.setOnApplyWindowInsetsListener(layout) { _, insets ->
                if (insets.isVisible(WindowInsetsCompat.Type.ime())) {
                    if (!wasImeShown) {
                        layout.visibility = View.VISIBLE
                        imeText.requestFocus()
                    }
                    wasImeShown = true
                } else {
                    if (wasImeShown) {
                        imeText.clearFocus()
                        layout.visibility = View.INVISIBLE
                        onKeyboardHiddenCallback?.invoke()
                    }
                    wasImeShown = false
                }

                // adjust the panel when keyboard is up
                val ime = insets.getInsets(
                    WindowInsetsCompat.Type.navigationBars() or WindowInsetsCompat.Type.statusBars() or
                            WindowInsetsCompat.Type.displayCutout() or WindowInsetsCompat.Type.ime())
                // Adding ime to the types makes the bottom inset the larger of the keyboard and
                // the navigation bar, so the panel sits above whichever is taller.
                layout.setPadding(ime.left, layout.paddingTop, ime.right, ime.bottom)

                // The insets are returned unchanged, so they are not consumed here.
                insets
            }
        }

        // contentViewId comes from the base class. The panel is added as the last child, so it
        // draws over the earlier children.
        val contentFrame = findViewById<FrameLayout>(contentViewId)

        val panelLayoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        panelLayoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL

        // put the layout to the screen
        contentFrame.addView(layout, panelLayoutParams)
    }

    fun setOnImeTextCallback(cb: (String) -> Unit) {
        onImeTextCallback = cb
    }

    fun setOnInputDoneCallback(cb: () -> Unit) {
        onInputDoneCallback = cb
    }

    fun setOnKeyboardHiddenCallback(cb: () -> Unit) {
        onKeyboardHiddenCallback = cb
    }

    fun setMaxLengthHint(maxLengthHint: Int) {
        imeTextMaxLengthHint = maxLengthHint
    }

    fun setInputFilters(inputFilters: Array<InputFilter>) {
        // This touches imeText, so it needs setupImePreview to have run.
        imeText.filters = inputFilters
    }

    fun showKeyboardWithText(initialText: String) {
        imeText.setText(initialText)
        // This places the cursor after the initial text, so typing appends to it.
        imeText.placeCursorToEnd()

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            // Above API 29, focus is taken instead when the insets listener first sees the
            // keyboard.
            imeText.requestFocus()
        }

        showKeyboard()
    }

    fun setActivityResultListener(listener : (Int, Int, Intent?) -> Unit) {
        activityResultListener = listener
    }

    fun removeActivityResultListener() {
        activityResultListener = null
    }

    fun setPostResumeListener(listener : () -> Unit) {
        postResumeListener = listener
    }

    fun removePostResumeListener() {
        postResumeListener = null
    }

    fun setBackPressedListener(listener : () -> Unit) {
        backPressedListener = listener
    }
}

fun EditText.placeCursorToEnd() {
    // Setting the selection to the text length puts the cursor after the last character. For empty
    // text it is 0.
    this.setSelection(this.text.length)
}

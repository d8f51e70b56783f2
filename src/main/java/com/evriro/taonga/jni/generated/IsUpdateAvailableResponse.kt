package com.evriro.taonga.jni.generated

/** Passes the response value for requestId back through the entry. */
internal class IsUpdateAvailableResponse(private val entry: JnioEntry, private val requestId: Int, private val value: Boolean) : () -> Unit {
    /**
     * The result is the value captured at construction, not at invoke time.
     */
    override fun invoke() { entry.jniOnIsUpdateAvailableResponse(requestId, value) }
}

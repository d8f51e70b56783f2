package com.evriro.taonga.jni.generated

/** Passes the response value for requestId back through the entry. */
internal class IsActivityRestartSameProcessResponse(private val entry: JnioEntry, private val requestId: Int, private val value: Boolean) : () -> Unit {
    /**
     * The entry sees exactly the Boolean that was passed to the constructor.
     */
    override fun invoke() { entry.jniOnIsActivityRestartSameProcessResponse(requestId, value) }
}

/*
 * Stores the facade callbacks; registerFacadeCallbacks must run before any subclass reads
 * callbacks.
 */
package com.evriro.taonga.jni

import com.evriro.taonga.jni.generated.IJnioFacadeCallbacks

abstract class DelegateBase {
    protected lateinit var callbacks: IJnioFacadeCallbacks

    open fun registerFacadeCallbacks(callbacks: IJnioFacadeCallbacks) {
        this.callbacks = callbacks
    }
}

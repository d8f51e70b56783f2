/*
 * Declares a contract whose implementers hand out a JnioEntry and a JnioFacade on request.
 */
package com.evriro.taonga

import com.evriro.taonga.jni.generated.JnioEntry
import com.evriro.taonga.jni.generated.JnioFacade

interface JnioProvider {
    fun entry(): JnioEntry

    fun facade(): JnioFacade
}

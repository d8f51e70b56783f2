/*
 * Declares a contract whose implementers supply a PrivacyDept through privacy().
 */
package com.evriro.taonga

import com.evriro.taonga.privacy.PrivacyDept

interface PrivacyProvider {
    fun privacy(): PrivacyDept
}

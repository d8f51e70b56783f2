/*
 * Supplies a PrivacyDept backed by a new DummyCmp on each privacy() call.
 */
package com.evriro.taonga.privacy

import com.evriro.taonga.PrivacyProvider

class DummyPrivacyProvider : PrivacyProvider {
    override fun privacy(): PrivacyDept = PrivacyDept(DummyCmp())
}

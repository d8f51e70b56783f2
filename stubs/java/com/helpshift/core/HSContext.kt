/* Part of the Helpshift replacement (see com.helpshift.Helpshift): whether install succeeded. */
package com.helpshift.core

import java.util.concurrent.atomic.AtomicBoolean

object HSContext {
    @JvmField val installCallSuccessful = AtomicBoolean(false)
}

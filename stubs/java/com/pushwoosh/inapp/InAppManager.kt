/* Part of the Pushwoosh replacement (see com.pushwoosh.Pushwoosh): posted events, kept and traced. */
package com.pushwoosh.inapp

import com.pushwoosh.tags.TagsBundle
import timber.log.Timber

class InAppManager private constructor() {
    val postedEvents = mutableListOf<Pair<String, TagsBundle>>()

    fun postEvent(event: String, attributes: TagsBundle) {
        postedEvents += event to attributes
        Timber.i("Pushwoosh postEvent %s %s", event, attributes)
    }

    companion object {
        private val shared by lazy { InAppManager() }

        @JvmStatic fun getInstance() = shared
    }
}
